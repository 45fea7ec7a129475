package com.lantelio.jintegra;

/**
 * A list of distinct object references that grows as needed.
 */
class ReferenceList {
	/** The initial capacity of this reference table, also used as growth step */
	private static final int INITIAL_CAPACITY = 64;

	/** The wrappers in this wrapper table */
	Object[] elements = new Object[INITIAL_CAPACITY];

	/** The size of this wrapper table */
	int size = 0;

	/**
	 * Adds a reference to the list, if it isn't already added.  This method
	 * takes care of (re-)allocating space for the list.
	 */
	void addIfAbsent(Object element) {
		for(int i = 0; i<size; i++) {
			if(elements[i]==element) return;
		}
		if(size==elements.length) {
			Object tmp[] = elements;
			elements = new Object[elements.length+INITIAL_CAPACITY];
			System.arraycopy(tmp, 0, elements, 0, tmp.length);
		}
		elements[size++] = element;
	}
}
