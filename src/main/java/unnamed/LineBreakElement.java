/*
 * Ends the current line when drawn: the horizontal offset returns to the parent's bottom value and
 * the row advances by the pending top margin plus one.
 */
package unnamed;

/* "br" element: moves the owning layout's cursor to the next line. */
public final class LineBreakElement extends Widget {
    public LineBreakElement(Widget parentElement) {
        this.parent = parentElement;
    }

    @Override
    public final ScrollBox draw(GraphicsContext g, ScrollBox box) {
        addOffset();
        box.offsetX = parent.bottom;
        box.itemY += box.marginTop + 1;
        // Cleared so the margin applies only once.
        box.marginTop = 0;
        removeOffset();
        return box;
    }

    @Override
    public final void readAttributes(Tokenizer lexer) {
        Widget.skipTo(lexer, "br");
    }

    @Override
    public void measure() {
    }
}
