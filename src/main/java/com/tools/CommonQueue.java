/*
 * Keeps a fixed-capacity circular FIFO queue in an Object array. enqueue moves indexRear forward
 * with succ and then writes, while dequeue moves indexFront forward. Only size tells empty from
 * full, because the two indices stand in the same relation in both cases. A full, empty or
 * disposed queue prints a message and is left unchanged instead of throwing.
 */
package com.tools;

public class CommonQueue<E> {
	private Object[] queue;
	private int indexFront;
	private int indexRear;
	private int capacity;
	private int size;

	public CommonQueue(int _capacity) {
		createQueue(_capacity);
	}

	public void createQueue(int _capacity) {
		capacity = _capacity;
		queue = new Object[capacity];
		makeEmpty();
	}

	public void disposeQueue() {
		capacity = 0;
		queue = null;
	}

	public boolean isEmpty() {
		return size == 0;
	}

	public boolean isFull() {
		return size == capacity;
	}

	public void makeEmpty() {
		size = 0;
		// front starts one past rear. With capacity 4, elements go into slots 1, 2, 3, 0, and
		// front reads slot 1 first; with capacity 1 both stay at slot 0.
		indexFront = succ(0);
		indexRear = 0;
	}

	public void enqueue(E _element) {
		if (queue == null) {
			System.out.println("ArrayQueue_enqueue_Error : Null queue");
		} else if (isFull()) {
			System.out.println("ArrayQueue_enqueue_Error : Full queue");
		} else {
			size++;
			indexRear = succ(indexRear);
			queue[indexRear] = _element;
		}
	}

	@SuppressWarnings("unchecked")
	public E getFront() {
		Object element = null;
		if (queue == null) {
			System.out.println("ArrayQueue_getFront_Error : Null queue");
		} else if (isEmpty()) {
			System.out.println("ArrayQueue_getFront_Error : Empty queue");
		} else {
			element = queue[indexFront];
		}
		// On any error element stays null, so callers get null.
		return (E) element;
	}

	/**
	 * The front is read before dequeue releases its slot; on an empty queue this returns null and
	 * both calls print an error.
	 */
	public E getFrontAndDequeue() {
		E result = getFront();
		dequeue();
		return result;
	}

	public void dequeue() {
		if (queue == null) {
			System.out.println("ArrayQueue_dequeue_Error : Null queue");
		} else if (isEmpty()) {
			System.out.println("ArrayQueue_dequeue_Error : Empty queue");
		} else {
			size--;
			indexFront = succ(indexFront);
		}
	}

	public int getCapacity() {
		return capacity;
	}

	public int getSize() {
		return size;
	}

	/**
	 * Wraps to 0 when the next index reaches capacity: with capacity 3, index 2 goes to 0.
	 */
	private int succ(int _value) {
		int next = _value + 1;
		return next == capacity ? 0 : next;
	}
}
