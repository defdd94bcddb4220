package com.oblevo.utils;

import java.util.Iterator;

/*********************************************************************************************************************
 * UniqueIDMap<T extends IUniqueID> is the basic data structure in steam engine use to store sequence 
 * data in run time.
 * 
 * This class implements the Iterable<T> so it can be traversed by foreach sentence 
 *<br> eg:	for(T item : uniqueIDMap) {
 *			}	
 * all values inside should inherit the interface IUniqueID and each value has a unique int ID.
 * this class guarantee the ID of elements inside unique. 
 * The following function are provided: 
 * <br> {@link #put(IUniqueID)} puts an unique ID object inside the map
 * <br> {@link #get(int)} gets an object by a unique ID 
 * <br> {@link #remove(int)} removes an object from the map
 * <br> {@link #size()} gets the size of  the map
 * <br> {@link #getElements()} gets a copy of the elements array of the map
 * <br> {@link #clear()} removes all objects from the map
 * 
 * <br><br>
 * Notice: elements are stored in a simple array.
 * <br><b>the slowest method of this class is {@link #getElements()}
 * </b>
 *  
 *
 *********************************************************************************************************************
 */

public class UniqueIDMap<T extends IUniqueID> implements Iterable<T> {
	/**
	 * Slots 0 to mSize-1 always hold elements; slots from mSize on are null.
	 */
	private int mSize;
	/**
	 * the safe version of iterator, would make snapshot of elements inside  
	 * @param <elementT>
	 */
	public class UNISafeIterator<elementT extends IUniqueID> implements Iterator<elementT> {
		private IUniqueID[] elements;
		private int cur;
		
		public UNISafeIterator(UniqueIDMap<elementT> eles) {
			// Copies the elements once, so changes to the map after this call are not seen.
			elements = eles == null ? null : eles.getElements();
		}
		
		@Override
		public boolean hasNext() {
			return elements!= null && cur < elements.length;
		}

		@SuppressWarnings("unchecked")
		@Override
		public elementT next() {
			// Calling past the end throws ArrayIndexOutOfBoundsException.
			return (elementT)elements[cur++];
		}

		@Override
		public void remove() {
			//remove is not supported by this iterator
		}
	}
	
	/**
	 * a quick iterator over the live elements array, going from the last element to the first;
	 * it is not safe against concurrent modification of the map
	 * @param <elementT>
	 */
	public class UNIIterator<elementT extends IUniqueID> implements Iterator<elementT> {
		private int cur;
		private UniqueIDMap<elementT> mList;
		
		public UNIIterator(UniqueIDMap<elementT> list) {
			mList = list;
			// A null map gives -1, so hasNext is false at once.
			cur = list == null ? -1 : list.size();
		}
		
		@Override
		public boolean hasNext() {
			return cur > 0;
		}

		@SuppressWarnings("unchecked")
		@Override
		public elementT next() {
			cur--;
			// Reads the live array, so a remove during iteration can skip or repeat elements; past
			// the start it returns null.
			return cur >= 0 ? (elementT)mList.mValues[cur] : null;
		}

		@Override
		public void remove() {
			//remove is not supported by this iterator
		}
		
		
		
	}

	/**
	 * Non-positive limits are stored as Integer.MAX_VALUE, meaning no practical limit.
	 */
	private int mMaxSize;

	private IUniqueID[] mValues;
	/**
	 * default constructor
	 */
	public UniqueIDMap() {
		super();
		mMaxSize = Integer.MAX_VALUE;
	}
	/**
	 * constructor with maximum size
	 * @param maxSize
	 */
	public UniqueIDMap(int maxSize) {
		super();
		if(maxSize>0){
			mMaxSize = maxSize;
		}else{
			mMaxSize = Integer.MAX_VALUE;
		}
	}
	/**
	 * get the size of the map
	 * @return the number of elements
	 */
	public int size() {
		return mSize;
	}
	/**
	 * get a copy of the elements of the map 
	 * caution: do not use this method in rendering or computing frame, 
	 * <br> maybe it is not a good practice.
	 * @return the elements, or null if the map is empty
	 */
	public synchronized IUniqueID[] getElements() {
		// Null when empty, which UNISafeIterator treats as having no elements.
		IUniqueID[] ret = null;
		if(mSize == 0) {
			ret = null;
		} else {
			ret = new IUniqueID[mSize];
			for(int i=0; i< mSize; i++){
				ret[i] = mValues[i];
			}
		}
		return ret;
	}
	// make sure we have more empty space
	private void ensureEmptySize(int size) {
		// The first put allocates 4 slots (1 + 3); a full 4-slot array then grows to 10 (4 + 1 +
		// 5).
		if (mValues == null) {
			mValues = new IUniqueID[size + 3];
		} else if (mValues.length - mSize < size) {
			// we need to allocate more spaces
			IUniqueID[] nV = new IUniqueID[mValues.length + size + 5];
			for(int i = 0;i < mSize; i++) {
				nV[i] = mValues[i];
			}
			mValues = nV;
		}
	}
	/**
	 * put an object into the map, if the object ID inside 
	 * already exist,, it will be updated to new one.
	 * @param data IUniqueID object
	 * @return<br>
	 * -succeed, return true;<br>
	 * -fail(exceed the max size limit) ,return false;
	 */
	public synchronized boolean put(T data) {
		// An existing ID is replaced first, so only a new ID past the limit is refused.
		for(int i=0; i< mSize ; i++){
			IUniqueID re = mValues[i];
			if(re.getID() == data.getID()) {
				mValues[i] = data;
				return true;
			}
		}
		if(mMaxSize > mSize) {
			ensureEmptySize(1);
			mValues[mSize++] = data;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * remove an object from the map
	 * @param elementID 
	 * @return
	 * <br>If successfully removed, return the removed element;
	 * <br>If no such element inside, return null;
	 */
	public synchronized T remove(int elementID) {
		IUniqueID ele = null;
		for(int i=0 ;i<mSize; i++) {
			ele = mValues[i];
			if(ele.getID() == elementID){
				// move the last element into the freed slot
				mValues[i] = mValues[--mSize];
				// Clearing the old last slot keeps the null-beyond-mSize rule and drops the
				// reference.
				mValues[mSize] = null;
				break;
			} else {
				// Reset so that a miss returns null instead of the last element checked.
				ele = null;
			}
		}
		@SuppressWarnings("unchecked")
		T result = (T)ele;
		return result;
	}

	/**
	 * clear the map, all objects inside would be removed
	 */
	public synchronized void clear() {
		// The array keeps its capacity; slots are only nulled so elements can be collected.
		for(int i=mSize - 1; i>= 0; i--) {
			mValues[i] = null;
		}
		mSize = 0;
	}
	/**
	 * get a object by a unique ID
	 * @param elementId the ID number of a object
	 * @return <br>
	 * -If found , return the object.
	 * <br>
	 * -Else, return null
	 */
	@SuppressWarnings("unchecked")
	public  T get(int elementId) {
		IUniqueID ele = null;
		for(int i=mSize -1; i>=0 ;i--) {
			ele = mValues[i];
			if(ele!= null && ele.getID() == elementId) {
				return (T)ele;
			}
		}
		return null;
	}

	/**
	 * the safe version of iterator
	 * @return an iterator over a snapshot of the elements
	 */
	@Override
	public Iterator<T> iterator() {
		return new UNISafeIterator<T>(this);
	}

	/**
	 * a quick iterator, not safe against concurrent modification of the map
	 * @return an iterator over the live elements
	 */
	public Iterator<T> unsafeIterator() {
		return new UNIIterator<T>(this);
	}
}
