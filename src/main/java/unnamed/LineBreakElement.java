package unnamed;

/* "br" element: moves the owning layout's cursor to the next line. */
public final class LineBreakElement extends Widget {
    public LineBreakElement(Widget parentElement) {
        this.parent = parentElement;
    }

    @Override
    public final ScrollBox draw(GraphicsContext s, ScrollBox ownerContainer) {
        addOffset();
        // The cursor's x returns to the parent's bottom value. y then drops by the pending top
        // margin plus one, after which the margin is cleared.
        ownerContainer.offsetX = ((Widget)parent).bottom;
        ownerContainer.itemY += ownerContainer.marginTop + 1;
        ownerContainer.marginTop = 0;
        removeOffset();
        return ownerContainer;
    }

    @Override
    public final void readAttributes(Tokenizer lexer) {
        Widget.skipTo(lexer, "br");
    }

    @Override
    public void measure() {
    }
}
