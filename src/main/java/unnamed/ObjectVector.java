/*
 * A growable array of Object references, where elements holds the items in slots 0 to size-1.
 * Adding or inserting past the array length calls ensureCapacity. That grows the array by growth,
 * or doubles it when growth is 0 or less, and never goes below the requested minimum. Removal
 * shifts later items down and nulls the freed slot, and removeAllElements and shrinking setSize
 * null every dropped slot.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class ObjectVector {
	public Object[] elements;

	public int size;

	public int growth;

	public ObjectVector() {
		this(10);
	}

	public ObjectVector(int initialCapacity) {
		this(initialCapacity, 0);
	}

	public ObjectVector(int initialCapacity, int capacityStep) {
		if (initialCapacity < 0)
			throw new IllegalArgumentException("Illegal Capacity: "
					+ initialCapacity);
		this.elements = new Object[initialCapacity];
		this.growth = capacityStep;
	}

	public int size() {
		return this.size;
	}

	public int indexOf(Object elem) {
		return indexOf(elem, 0);
	}

	public int indexOf(Object elem, int index) {
		if (elem == null) {
			for (int i = index; i < this.size; i++)
				if (this.elements[i] == null)
					return i; 
		} else {
			for (int i = index; i < this.size; i++) {
				if (elem.equals(this.elements[i]))
					return i; 
			} 
		} 
		return -1;
	}

	public Object firstElement() {
		if (this.size == 0)
			throw new NoSuchElementException(); 
		return this.elements[0];
	}

	/**
	 * A negative index passes the size check and fails on the array read; the catch rethrows it
	 * with a "< 0" message.
	 */
	public Object elementAt(int index) {
		if (index >= this.size)
			throw new ArrayIndexOutOfBoundsException(index + " >= " + this.size); 
		try {
			return this.elements[index];
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new ArrayIndexOutOfBoundsException(index + " < 0");
		} 
	}

	public void removeAllElements() {
		for (int i = this.size - 1; i >= 0; i--)
			this.elements[i] = null; 
		this.size = 0;
	}

	public final void ensureCapacity(int minCapacity) {
		int oldCapacity = this.elements.length;
		// Example: a 10-slot array grows to 20 with growth 0 and to 15 with growth 5; if
		// minCapacity is larger, it is used instead. Only the first size items are copied.
		int newCapacity = (this.growth <= 0) ? (oldCapacity * 2) : (oldCapacity + this.growth);
		if (newCapacity < minCapacity)
			newCapacity = minCapacity;
		Object[] newData = new Object[newCapacity];
		System.arraycopy(this.elements, 0, newData, 0, this.size);
		this.elements = newData;
	}

	public void addElement(Object element) {
		int minCapacity = this.size + 1;
		if (minCapacity > this.elements.length)
			ensureCapacity(minCapacity); 
		this.elements[this.size++] = element;
	}

	public void insertElementAt(Object element, int index) {
		int minCapacity = this.size + 1;
		// index may equal size, which appends at the end; a larger index throws.
		if (index >= minCapacity)
			throw new ArrayIndexOutOfBoundsException(index + " > " + this.size); 
		if (minCapacity > this.elements.length)
			ensureCapacity(minCapacity); 
		// Moves slots index..size-1 up by one to open a gap. When index equals size the length is
		// 0 and nothing moves.
		System.arraycopy(this.elements, index, this.elements, index + 1, this.size - index);
		this.elements[index] = element;
		this.size++;
	}

	public void copyInto(Object[] dest) {
		int i = this.size;
		// Copies from the last item down to slot 0, so dest must have at least size slots.
		while (--i >= 0)
			dest[i] = this.elements[i]; 
	}

	public boolean contains(Object object) {
		return (indexOf(object, 0) >= 0);
	}

	public Object lastElement() {
		if (this.size == 0)
			throw new NoSuchElementException(); 
		return this.elements[this.size - 1];
	}

	public void removeElementAt(int index) {
		if (index >= this.size)
			throw new ArrayIndexOutOfBoundsException(index + " >= " + this.size); 
		if (index < 0)
			throw new ArrayIndexOutOfBoundsException(index); 
		// j counts the items after index. Example: size 5 and index 1 give j=3, which moves slots
		// 2..4 down to 1..3 before the last slot is nulled.
		int j = this.size - index - 1;
		if (j > 0)
			System.arraycopy(this.elements, index + 1, this.elements, index, j); 
		this.elements[--this.size] = null;
	}

	public void setElementAt(Object element, int index) {
		if (index >= this.size)
			throw new ArrayIndexOutOfBoundsException(index + " >= " + this.size); 
		this.elements[index] = element;
	}

	public void setSize(int newSize) {
		// A new array is made only when growing past the array length. Otherwise any slots from
		// newSize up to the old size are nulled, and growing within capacity only moves size.
		if (newSize > this.size && newSize > this.elements.length) {
			ensureCapacity(newSize);
		} else {
			for (int i = newSize; i < this.size; i++)
				this.elements[i] = null; 
		} 
		this.size = newSize;
	}
}
