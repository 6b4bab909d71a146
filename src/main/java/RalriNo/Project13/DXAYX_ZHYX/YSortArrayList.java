/*
 * Holds drawable objects and paints them either in insertion order or sorted by ascending getY, so
 * larger-y objects are drawn over smaller-y ones. Sorting works on an array copy and leaves the
 * list's own order unchanged.
 */
package RalriNo.Project13.DXAYX_ZHYX;

import java.util.ArrayList;

import org.loon.framework.android.game.core.graphics.device.LGraphics;

/* 
** 按Y坐标排序绘制的物件列表
*/
public class YSortArrayList extends ArrayList<YSortable>
{
  
  private static final long serialVersionUID = 8664668556077547934L;
  
  public static final byte NUL = -1;
  
  public YSortArrayList()
  {
    super();
  }
  
  public void paintAndSort(LGraphics _g)
  {
    YSortable[] __paintArray = toArray(new YSortable[0]);
    
    // For an empty list the range 0 to -1 passes the bounds check and sorts nothing.
    quickSort(__paintArray, 0, size() - 1);
    for (int i = 0; i < __paintArray.length; ++i)
    {
      __paintArray[i].paint(_g);
    }
  }
  
  public void paint(LGraphics _g)
  {
    YSortable[] __paintArray = toArray(new YSortable[0]);
    for (int i = 0; i < __paintArray.length; ++i)
    {
      __paintArray[i].paint(_g);
    }
  }
  
  /**
   * Lomuto partition with the last element as pivot: y values [5, 2, 8, 3] become [2, 3, 8, 5] and
   * it returns 1. Equal y values may swap order.
   */
  private static int partation(YSortable[] _array, int _indexBegin, int _indexEnd)
  {
    if (_indexBegin < 0 || _indexEnd >= _array.length || _indexEnd <= _indexBegin)
    {
      throw new IndexOutOfBoundsException();
    }
    YSortable __pivot = _array[_indexEnd]; 
    int __index = _indexBegin;
    for (int i = _indexBegin; i < _indexEnd; ++i)
    {
      if (_array[i].getY() <= __pivot.getY())
      {
        swap(_array, i, __index);
        ++ __index;
      }
    }
    swap(_array, __index, _indexEnd);
    return __index;
  }
  
  //
  // 快速排序方法 (二分法)
  // @_array 需要排序的数组
  // @_indexBegin 开始索引
  // @_indexEnd 结束索引
  //
  private static void quickSort(YSortable[] _array, int _indexBegin, int _indexEnd)
  {
    if (_indexBegin < 0 || _indexEnd >= _array.length)
    {
      throw new IndexOutOfBoundsException();
    }
    if (_indexBegin < _indexEnd)
    {
      int __index = partation(_array, _indexBegin, _indexEnd);
      quickSort(_array, __index + 1, _indexEnd);
      quickSort(_array, _indexBegin, __index - 1);
    }
  }
  
  private static void swap(YSortable[] _array, int _indexA, int _indexB)
  {
    YSortable __temp = _array[_indexA];
    _array[_indexA] = _array[_indexB];
    _array[_indexB] = __temp;
  }
  
}
// END
