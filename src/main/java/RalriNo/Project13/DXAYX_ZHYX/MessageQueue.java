/*
 * Declares an empty MessageQueue class in the game package.
 */
package RalriNo.Project13.DXAYX_ZHYX;

public class MessageQueue 
{
}
