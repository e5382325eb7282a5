/*
 * Keeps a growable Object array whose first size slots hold the elements. add, insert and setSize
 * call grow when the array is too small. removeAt, clear and a shrinking setSize null out freed
 * slots. size is a public field, and get, set and removeAt check indexes against it.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class ObjectList
{
  public int size;
  private Object[] elements;
  /**
   * Fixed capacity step for grow; 0 or less means double instead.
   */
  private int growth;

  public ObjectList()
  {
    this(10);
  }

  public ObjectList(int initialCapacity)
  {
    this(initialCapacity, 0);
  }

  public ObjectList(int initialCapacity, int inc)
  {
    if (initialCapacity < 0) {
      throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
    }
    elements = new Object[initialCapacity];
    growth = inc;
  }

  /**
   * New capacity is the old one plus growth, or twice the old one, but at least minCapacity.
   * Capacity 0 with growth 0 doubles to 0, so minCapacity 1 is used. Only the first size elements
   * are copied.
   */
  private void grow(int minCapacity)
  {
    int oldCapacity = elements.length;
    Object[] oldData = elements;
    int newCapacity = growth > 0 ? oldCapacity + growth : oldCapacity * 2;
    if (newCapacity < minCapacity) {
      newCapacity = minCapacity;
    }
    elements = new Object[newCapacity];
    System.arraycopy(oldData, 0, elements, 0, size);
  }

  public final int indexOf(Object elem)
  {
    int i;
    if (elem == null) {
      for (i = 0; i < size; ++i) {
        if (elements[i] == null)
          return i;
      }
    }
    else {
      for (i = 0; i < size; ++i) {
        if (elem.equals(elements[i])) {
          return i;
        }
      }
    }
    return -1;
  }

  public final Object first() {
    if (size == 0) {
      throw new NoSuchElementException();
    }
    return elements[0];
  }

  /**
   * A negative index passes the first check; the array access then fails and is rethrown with a "<
   * 0" message.
   */
  public final Object get(int index) {
    if (index >= size) {
      throw new ArrayIndexOutOfBoundsException(String.valueOf(index).concat(" >= ").concat(String.valueOf(size)));
    }
    try {
      return elements[index];
    } catch (ArrayIndexOutOfBoundsException ex) {
      throw new ArrayIndexOutOfBoundsException(String.valueOf(index).concat(" < 0"));
    }
  }

  public final void clear()
  {
    for (int to = size - 1; to >= 0; --to)
      elements[to] = null;
    size = 0;
  }

  /**
   * Growing past capacity reallocates; otherwise slots from newSize up to the old size are
   * cleared, so shrinking drops references.
   */
  public final void setSize(int newSize)
  {
    if ((newSize > size) && (newSize > elements.length)) {
      grow(newSize);
    }
    else for (int i = newSize; i < size; ++i)
        elements[i] = null;
    size = newSize;
  }

  public final void add(Object obj)
  {
    int newSize = size + 1;

    if (newSize > elements.length) {
      grow(newSize);
    }
    elements[(size++)] = obj;
  }

  /**
   * Takes the element first and the index second.
   */
  public final void set(Object element, int index)
  {
    if (index >= size) {
      throw new ArrayIndexOutOfBoundsException(String.valueOf(index).concat(" >= ").concat(String.valueOf(size)));
    }
    elements[index] = element;
  }

  /**
   * anArray must have room for size elements.
   */
  public final void copyInto(Object[] anArray)
  {
    for (int j = size; (--j >= 0); )
      anArray[j] = elements[j];
  }

  public final boolean contains(Object obj)
  {
    return indexOf(obj) >= 0;
  }

  public final Object last()
  {
    if (size == 0) {
      throw new NoSuchElementException();
    }
    return elements[(size - 1)];
  }

  public final void removeAt(int index)
  {
    if (index >= size) {
      throw new ArrayIndexOutOfBoundsException(String.valueOf(index).concat(" >= ").concat(String.valueOf(size)));
    }
    if (index < 0) {
      throw new ArrayIndexOutOfBoundsException(index);
    }
    int j = size - index - 1;
    if (j > 0) {
      System.arraycopy(elements, index + 1, elements, index, j);
    }
    
    elements[(--size)] = null;
  }

  /**
   * index may equal size, which appends; elements from index on shift up one slot.
   */
  public final void insert(Object obj, int index)
  {
    int newSize = size + 1;
    if (index >= newSize) {
      throw new ArrayIndexOutOfBoundsException(String.valueOf(index).concat(" > ").concat(String.valueOf(size)));
    }

    if (newSize > elements.length) grow(newSize);

    System.arraycopy(elements, index, elements, index + 1, size - index);

    elements[index] = obj;
    size += 1;
  }
}
