// Stand-in for the mswipe WisePad SDK (com.mswipetech.*), which cannot be had here: the answer of a
// card sale. Called members only.
package com.mswipetech.wisepad.sdk.data;

/**
 * The outcome of a card sale: approved, or declined with a reason.
 */
public class CardSaleResponseData extends MSDataStore {

    public CardSaleResponseData(boolean approved, String failureReason) {
        super(approved, failureReason);
    }
}
