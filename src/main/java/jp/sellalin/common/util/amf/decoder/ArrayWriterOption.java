/*
 * Maps target collection classes, by exact class, to factories that create the collection backing
 * a decoded array. Every instance starts with these defaults: Collection, List and ArrayList map
 * to ArrayList; Set and LinkedHashSet map to LinkedHashSet; SortedSet and TreeSet map to TreeSet;
 * LinkedList maps to LinkedList. putFactory adds or replaces entries. getDefault returns one
 * shared instance, so changes to it reach every ArrayWriter built with the no-argument
 * constructor.
 */
package jp.sellalin.common.util.amf.decoder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class ArrayWriterOption {

	private static final ArrayWriterOption DEFAULT_OPTION = new ArrayWriterOption();

	private HashMap<Class<?>, IArrayFactory<? extends Collection<Object>>> factories;

	public static ArrayWriterOption getDefault() {

		return DEFAULT_OPTION;
	}

	public ArrayWriterOption() {

		this.factories = new HashMap<Class<?>, IArrayFactory<? extends Collection<Object>>>();

		// default setting
		putFactory(Collection.class, new ArrayListFactory());
		putFactory(List.class, new ArrayListFactory());
		putFactory(SortedSet.class, new TreeSetFactory());
		putFactory(Set.class, new LinkedHashSetFactory());

		// detail setting
		putFactory(ArrayList.class, new ArrayListFactory());
		putFactory(LinkedList.class, new LinkedListFactory());
		putFactory(TreeSet.class, new TreeSetFactory());
		putFactory(LinkedHashSet.class, new LinkedHashSetFactory());
	}

	@SuppressWarnings("unchecked")
	public IArrayFactory<Collection<Object>> getFactory(Class<?> cl) {

		return (IArrayFactory<Collection<Object>>) factories.get(cl);
	}

	/**
	 * The bound ties the factory's product to its key type, and that is what lets getFactory cast
	 * the stored entry back.
	 */
	public <T extends Collection<?>> void putFactory(Class<T> key, IArrayFactory<? extends T> value) {

		factories.put(key, (IArrayFactory<? extends Collection<Object>>) value);
	}

	public static interface IArrayFactory<T extends Collection<Object>> {

		/**
		 * length is a size hint; a negative value means the size is unknown.
		 */
		T newInstance(int length);
	}

	private static class ArrayListFactory implements IArrayFactory<ArrayList<Object>> {

		@Override
		public ArrayList<Object> newInstance(int length) {

			// A negative length falls back to the default capacity; a length of 5, for example,
			// preallocates 5 slots.
			if (length >= 0) {

				return new ArrayList<Object>(length);

			} else {

				return new ArrayList<Object>();
			}
		}
	}

	private static class LinkedListFactory implements IArrayFactory<LinkedList<Object>> {

		@Override
		public LinkedList<Object> newInstance(int length) {
			return new LinkedList<Object>();
		}
	}

	private static class TreeSetFactory implements IArrayFactory<TreeSet<Object>> {

		@Override
		public TreeSet<Object> newInstance(int length) {
			// A TreeSet orders by natural ordering, so the elements added must be mutually
			// Comparable; the length hint is ignored.
			return new TreeSet<Object>();
		}
	}

	private static class LinkedHashSetFactory implements IArrayFactory<LinkedHashSet<Object>> {

		@Override
		public LinkedHashSet<Object> newInstance(int length) {
			if (length >= 0) {

				// Here the length is the initial hash capacity, not a bound on the number of
				// elements.
				return new LinkedHashSet<Object>(length);

			} else {

				return new LinkedHashSet<Object>();
			}
		}
	}
}
