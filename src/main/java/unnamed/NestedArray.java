/*
 * Stores a rectangular multi-dimensional array value as a tree. Each level holds NestedArray
 * children until the last level, whose children are leaves initialised to IntValue(0). get and set
 * use one index per level. Example: dimensions {2,3} give a root of kind 2 holding two kind-1
 * nodes of three leaves each, and get({1,2}) returns the third leaf of the second node.
 */
package unnamed;

public final class NestedArray extends Value {
   // number of dimensions from this level down; 1 means the children are leaf values
   public byte kind = 0;
   public Value[] children = null;

   public NestedArray(int[] dimensions) {
      this.kind = 0;
      this.initChildren(dimensions);
   }

   public final Object get(int[] indices) {
      // Stops at the first kind-1 node and returns its leaf; if fewer indices are given than there
      // are levels, the sub-array reached is returned instead.
      NestedArray node = this;

      for(int level = 0; level < indices.length; ++level) {
         if(node.kind == 1) {
            return node.children[indices[level]];
         }

         node = (NestedArray)node.children[indices[level]];
      }

      return node;
   }

   public final void set(int[] indices, Object value) {
      NestedArray node = this;

      for(int level = 0; level < indices.length; ++level) {
         if(node.kind == 1) {
            node.children[indices[level]] = (Value)value;
         } else {
            node = (NestedArray)node.children[indices[level]];
         }
      }

   }

   @Override
   public final String asString() {
      // Reports only the length of the top level, so {2,3} shows as "Array[2]".
      if(this.children == null) {
         return "";
      }

      return "Array[" + this.children.length + "]";
   }

   public final void initChildren(int[] dimensions) {
      // The first dimension sizes this level and the rest are passed down, so an empty dimensions
      // array throws at dimensions[0].
      byte depth = (byte)dimensions.length;
      this.kind = depth;
      int size = dimensions[0];
      if(depth > 1) {
         int remaining = depth - 1;
         int[] subDimensions = new int[remaining];
         System.arraycopy(dimensions, 1, subDimensions, 0, remaining);
         this.children = new NestedArray[size];

         for(int index = 0; index < this.children.length; ++index) {
            // All siblings receive the same subDimensions array, which their constructors only
            // read.
            this.children[index] = new NestedArray(subDimensions);
         }
      } else {
         this.children = new Value[size];

         for(int index = 0; index < size; ++index) {
            this.children[index] = new IntValue(0);
         }

      }
   }
}
