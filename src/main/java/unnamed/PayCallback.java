/*
 * onPayFailed receives only the group's name; the other product events receive the AppPayGroup
 * itself.
 */
package unnamed;

import com.brinedor.paymodel.AppPayGroup;

/**
 * Told what happens on the purchase page: a product tapped, a purchase failed or done, the page
 * closed.
 */
public interface PayCallback {

    void onPayGroupClicked(AppPayGroup group);

    void onPayFailed(String groupName);

    void onPayGroupPurchased(AppPayGroup group);

    void onPayClosed();
}
