/*
 * Lock-free last-in-first-out stack. put and get each retry a compare-and-set on the shared head
 * reference until no other thread has changed it in between, so pushes and pops from several
 * threads never block. peek, isEmpty and size only read head, so their answers may already be out
 * of date when they return.
 */
package com.dorlebex.ui.infrastructure.memory_cache;

import java.util.concurrent.atomic.AtomicReference;

public class ConcurrentStack<T> {
   private class Node<T> {
      T item; 
      ConcurrentStack<T>.Node<T> next = null;

      public Node(T newItem) {
         this.item = newItem;
      }
   }

   private final AtomicReference<ConcurrentStack<T>.Node<T>> head = new AtomicReference<ConcurrentStack<T>.Node<T>>();

   public void put(T item) {
      ConcurrentStack<T>.Node<T> newHead = new Node<T>(item);
      do {
         // Link the new node to the head seen right now. If another thread moves head before the
         // compare-and-set, the swap fails and the link is made again to the newer head.
         newHead.next = this.head.get();
      } while (!this.head.compareAndSet(newHead.next, newHead));
   }

   public T get() {
      // pop operation
      ConcurrentStack<T>.Node<T> temp;
      // Pop: read head and try to swing it to its successor. If a concurrent put or get changed
      // head first, the loop rereads it. An empty stack returns null, not an exception.
      do {
         temp = this.head.get();
         // stack is empty
         if (temp == null)
            return null;
      } while (!this.head.compareAndSet(temp, temp.next));

      return temp.item;
   }

   public T peek() {
      // fetch the top of the stack
      ConcurrentStack<T>.Node<T> temp = this.head.get();
      return (temp==null? null:temp.item);
   }

   public boolean isEmpty(){
      return this.head.get()==null;
   }

   public void clear(){
      this.head.set(null);
   }

   public int size(){
      ConcurrentStack<T>.Node<T> temp = this.head.get();
      // Walks the whole chain from head and counts nodes whose item is non-null, for example A,
      // null, B counts 2. A null item at the top is skipped like any other null item.
      if (temp == null)
         return 0;
      int result = temp.item == null ? 0 : 1;
      while(true) {
         temp = temp.next;

         if (temp==null)
            return result;

         if (temp.item != null)
            result += 1;
      }
   }

}
