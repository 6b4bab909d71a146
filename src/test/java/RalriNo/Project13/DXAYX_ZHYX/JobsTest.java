/*
 * Checks the game's start: the logo, then the loading screen's seven steps. These load the tower
 * art and help text before the main menu opens with sound ready.
 */
package RalriNo.Project13.DXAYX_ZHYX;

import static org.junit.Assert.*;

import org.junit.Test;

/** One test for each job of the game, through MainActivity as its users run it. */
public class JobsTest extends GameTestBase {

	@Test
	public void job01Start() {
		assertEquals(MainFSM.STATE_LOGO, fsm().state);
		framesUntil(() -> fsm().state == MainFSM.STATE_LOADING, 200);
		framesUntil(() -> fsm().stateNext == MainFSM.STATE_MAIN_MENU, 200);
		assertEquals(7, fsm().loadingInfo.size());
		assertNotNull(game().sdTowers[11]);
		assertNotNull(fsm().strHelp2);
		toMainMenu();
		assertEquals(MainMenu.STATE_MAIN, fsm().mainMenu.state);
		assertNotNull(fsm().commonSoundManager);
	}
}
