/*
 * Copies a Bounds rectangle into its own fields, keeps a reference to that source, and answers hit
 * tests against the copy. The image field is not copied, and later changes to source show up only
 * after copyFrom runs again.
 */
package unnamed;

public class ClipArea extends Bounds implements Touchable {
    
    
    public Bounds source;

    public ClipArea(Bounds source) {
        
        copyFrom(source);
    }

    public void copyFrom(Bounds newSource) {
        source = newSource;
        
        super.x = newSource.x;
        
        
        y = newSource.y;
        
        
        height = newSource.height;
        
        
        width = newSource.width;
        
        
    }

    /**
     * Edges are exclusive: with x=5 and width=10, only 5 < pointX < 15 hits, so a point exactly on
     * any edge misses.
     */
    @Override
    public boolean contains(int pointX, int pointY) {
        if (super.x >= pointX || super.x + width <= pointX) {
            
            return false;
        }
        if (y >= pointY || y + height <= pointY) {
            
            return false;
        }
        
        return true;
    }
}
