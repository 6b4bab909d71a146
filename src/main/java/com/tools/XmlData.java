/*
 * Loads a binary table of strings, ints, bytes and booleans from a resource and holds it in memory
 * for lookups by column and row. loadData reads everything in one pass: a skipped header int, the
 * row count, four column counts, then each type's values in turn, column by column. The private
 * constructor means instances come only from loadData. After loading, the getters read the four
 * arrays, first index column and second index row, and return them without copying.
 */
package com.tools;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;

import org.loon.framework.android.game.core.resource.Resources;

public class XmlData 
{
	/**
	 * Each array is indexed [column][row], because loadData creates it with dimensions {column
	 * count, row count}. All four share the same row count.
	 */
	private String stringDatas[][];
	private int intDatas[][];
	private byte byteDatas[][];
	private boolean booleanDatas[][];
	
	private XmlData( String[][] stringDatas, int[][] intDatas, byte[][] byteDatas, boolean[][] booleanDatas )
	{
		this.stringDatas = stringDatas;
		this.intDatas = intDatas;
		this.byteDatas = byteDatas;
		this.booleanDatas = booleanDatas;
	}
	
	public static XmlData loadData( String _path )
	{
		int [] dim1 = null;
		int [] dim2 = null;
		int [] dim3 = null;
		int [] dim4 = null;
		// The resource stream is read straight through with no seeking, so the read order below is
		// the file format.
		InputStream __inputStream = Resources.getResourceAsStream( _path );
		String [][] __stringDataList = null;
		int [][] __intDataList = null;
		byte [][] __byteDataList = null;
		boolean [][] __booleanDataList = null;
		// Closing the data stream closes the resource stream too, on every path.
		try ( DataInputStream sdis = new DataInputStream( __inputStream ) )
		{
			//跳过文件头的整数
			sdis.readInt();
			int numOfRows = sdis.readInt();
			dim1 = new int[2];
			dim2 = new int[2];
			dim3 = new int[2];
			dim4 = new int[2];
			
			// Column counts are read with readByte, which is signed, so a count above 127 comes
			// back negative. Array.newInstance then throws NegativeArraySizeException, and the
			// catch below wraps that.
			int numOfStringCols = sdis.readByte();
			int numOfIntCols = sdis.readByte();
			int numOfByteCols = sdis.readByte();
			int numOfBooleanCols = sdis.readByte();
			
			dim1[0] = numOfStringCols;
			dim1[1] = numOfRows;
			__stringDataList = ((String[][])Array.newInstance( String.class, dim1 ) );
			dim2[0] = numOfIntCols;
			dim2[1] = numOfRows;
			__intDataList = ((int[][])Array.newInstance( Integer.TYPE, dim2 ) );
			dim3[0] = numOfByteCols;
			dim3[1] = numOfRows;
			__byteDataList = ((byte[][])Array.newInstance( Byte.TYPE, dim3 ) );
			dim4[0] = numOfBooleanCols;
			dim4[1] = numOfRows;
			__booleanDataList = ((boolean[][])Array.newInstance( Boolean.TYPE, dim4 ) );
			
			//读取所有数据
			//读取字符串数据
			for( int i = 0; i < __stringDataList.length; i ++ )
			{
				// The inner bound uses column 0's length. This only works because every column has
				// the same row count. With zero columns the outer loop never runs, so index 0 is
				// never touched.
				for( int k = 0; k < __stringDataList[0].length; k ++ )
				{
					__stringDataList[i][k] = readString_UCS2_BIG( sdis );
				}
			}
			//读取整数数据
			for( int i = 0; i < __intDataList.length; i ++ )
			{
				for( int k = 0; k < __intDataList[0].length; k ++ )
				{
					__intDataList[i][k] = sdis.readInt();
				}
			}
			//读取Byte数据
			for( int i = 0; i < __byteDataList.length; i ++ )
			{
				for( int k = 0; k < __byteDataList[0].length; k ++ )
				{
					__byteDataList[i][k] = sdis.readByte();
				}
			}
			//读取boolean数据
			for( int i = 0; i < __booleanDataList.length; i ++ )
			{
				for( int k = 0; k < __booleanDataList[0].length; k ++ )
				{
					__booleanDataList[i][k] = sdis.readBoolean();
				}
			}
		} 
		catch ( Exception e ) 
		{
			// A missing, cut or malformed table gives no table at all.
			throw new IllegalArgumentException( "cannot load table " + _path, e );
		}
		
		return new XmlData( __stringDataList, __intDataList, __byteDataList, __booleanDataList );
	}
	
	public static String readString_UCS2_BIG( DataInputStream _dataInputSteam )
	{
		char [] __src = null;
		try 
		{
			// Strings are stored as a signed length byte followed by that many two-byte big-endian
			// chars, giving at most 127 chars. A negative length throws
			// NegativeArraySizeException, which this catch does not take, but loadData's catch
			// does.
			int length = _dataInputSteam.readByte();
			__src = new char[ length ];
			for( int i = 0; i < __src.length; i ++ )
			{
				__src[i] = _dataInputSteam.readChar();
			}
		} 
		catch (IOException e) 
		{
			// A string cut short by the end of the file fails the load that reads it.
			throw new IllegalArgumentException( "string ends early", e );
		}
		return String.valueOf( __src );
	}
	
	/**
	 * The getters check the array for null and then check the column index against the column
	 * count. An empty table loaded with zero columns has length 0 here, so any index throws
	 * IndexOutOfBoundsException.
	 */
	public String [] getStringDataArray( int _listIndex )
	{
		if( stringDatas == null )
		{
			System.out.println( "Exception : stringDatas == null !" );
			throw new java.lang.NullPointerException();
		}
		else if( _listIndex >= stringDatas.length || _listIndex < 0 )
		{
			System.out.println( "Index out of bounds in getStringDataArray() : " + _listIndex );
			throw new IndexOutOfBoundsException();
		}
		else
		{
			return stringDatas[ _listIndex ];
		}
	}
	
	public int [] getIntDataArray( int _listIndex )
	{
		if( intDatas == null )
		{
			System.out.println( "Exception : intDatas = null !" );
			throw new java.lang.NullPointerException();
		}
		else if( _listIndex >= intDatas.length || _listIndex < 0 )
		{
			System.out.println( "Index out of bounds in getIntDataArray() : " + _listIndex );
			throw new IndexOutOfBoundsException();
		}
		else
		{
			return intDatas[ _listIndex ];
		}
	}
	
	public byte [] getByteDataArray( int _listIndex )
	{
		if( byteDatas == null )
		{
			System.out.println( "Exception : byteDatas = null !" );
			throw new java.lang.NullPointerException();
		}
		else if( _listIndex >= byteDatas.length || _listIndex < 0 )
		{
			System.out.println( "Index out of bounds in getByteDataArray() : " + _listIndex );
			throw new IndexOutOfBoundsException();
		}
		else
		{
			return byteDatas[ _listIndex ];
		}
	}
	
	public boolean [] getBooleanDataArray( int _listIndex )
	{
		if( booleanDatas == null )
		{
			System.out.println( "Exception : booleanDatas = null !" );
			throw new java.lang.NullPointerException();
		}
		else if( _listIndex >= booleanDatas.length || _listIndex < 0 )
		{
			System.out.println( "Index out of bounds in getBooleanArray() : " + _listIndex );
			throw new IndexOutOfBoundsException();
		}
		else
		{
			return booleanDatas[ _listIndex ];
		}
	}
	
	public String getStringData( int _listIndex, int _objIndex )
	{
		if( stringDatas == null )
		{
			System.out.println( "Exception : stringDatas == null !" );
			throw new java.lang.NullPointerException();
		}
		else if( _listIndex >= stringDatas.length || _listIndex < 0 )
		{
			System.out.println( "Index out of bounds in getStringData() : " + _listIndex );
			throw new IndexOutOfBoundsException();
		}
		else
		{
			// Only the column index is checked. A bad row index throws
			// ArrayIndexOutOfBoundsException from the array access itself.
			return stringDatas[ _listIndex ][ _objIndex ];
		}
	}
	
	public int getIntData( int _listIndex, int _objIndex )
	{
		if( intDatas == null )
		{
			System.out.println( "Exception : intDatas == null !" );
			throw new java.lang.NullPointerException();
		}
		else if( _listIndex >= intDatas.length || _listIndex < 0 )
		{
			System.out.println( "Index out of bounds in getIntData() : " + _listIndex );
			throw new IndexOutOfBoundsException();
		}
		else
		{
			return intDatas[ _listIndex ][ _objIndex ];
		}
	}
	
	public byte getByteData( int _listIndex, int _objIndex )
	{
		if( byteDatas == null )
		{
			System.out.println( "Exception : byteDatas == null !" );
			throw new java.lang.NullPointerException();
		}
		else if( _listIndex >= byteDatas.length || _listIndex < 0 )
		{
			System.out.println( "Index out of bounds in getByteData() : " + _listIndex );
			throw new IndexOutOfBoundsException();
		}
		else
		{
			return byteDatas[ _listIndex ][ _objIndex ];
		}
	}
	
	public boolean getBooleanData( int _listIndex, int _objIndex )
	{
		if( booleanDatas == null )
		{
			System.out.println( "Exception : booleanDatas = null !" );
			throw new java.lang.NullPointerException();
		}
		else if( _listIndex >= booleanDatas.length || _listIndex < 0 )
		{
			System.out.println( "Index out of bounds in getBooleanData() : " + _listIndex );
			throw new IndexOutOfBoundsException();
		}
		else
		{
			return booleanDatas[ _listIndex ][ _objIndex ];
		}
	}
	
	public int getNumOfStringDatas()
	{
		// These counts are column counts, the first dimension, not row counts.
		return stringDatas.length;
	}
	
	public int getNumOfIntDatas()
	{
		return intDatas.length;
	}
	
	public int getNumOfByteDatas()
	{
		return byteDatas.length;
	}
	
	public int getNumOfBooleanData()
	{
		return booleanDatas.length;
	}
	
	public String [][] getStringMatrix()
	{
		// The matrix getters return the stored arrays themselves, so writes by a caller change
		// what every later getter returns.
		return this.stringDatas;
	}
	
	public int [][] getIntMatrix()
	{
		return this.intDatas;
	}
	
	public byte [][] getByteMartix()
	{
		return this.byteDatas;
	}
	
	public boolean [][] getBooleanMatrix()
	{
		return this.booleanDatas;
	}
}
