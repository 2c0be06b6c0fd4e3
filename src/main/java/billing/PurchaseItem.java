/*
 * One product of the user's purchases as ChkActivity lists it: the store's product id and its
 * title (such as "Premium (Comic Screen)"), taken from the product details the store returns.
 */
package billing;

public class PurchaseItem {
    public String productId;
    public String title;

    public PurchaseItem(String productId, String title) {
        this.productId = productId;
        this.title = title;
    }

    // The order list shows the title.
    @Override
    public String toString() {
        return title;
    }
}
