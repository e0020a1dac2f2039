package app.licenses;

/**
 * Interface definition for a callback to be invoked when a view is clicked.
 */
public interface ItemClickListener<E> {
    /**
     * Called when a view has been clicked.
     *
     * @param position Position of the clicked item.
     * @param item     The actual Item clicked.
     * @param viewType Type code of the event; the view holder passes 0.
     */
    void onItemClick(int position, E item, int viewType);
}
