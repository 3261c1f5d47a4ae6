/*
 * Holds the ordered list of remaining passback items for one ad request, along with its backup
 * ads; adapters take items from the front to try each source in turn. The no-argument form starts
 * empty and is marked initial.
 */
package com.elbelor.sdk.ad.adapter;

import com.elbelor.sdk.ad.Ad;

import java.util.ArrayList;
import java.util.List;

public class PassbackController {

    private List<PassbackItem> passbackItems;

    private ArrayList<Ad> backupAds;

    private boolean initialController;

    public PassbackController() {
        passbackItems = new ArrayList<PassbackItem>();
        backupAds = new ArrayList<Ad>();
        initialController = true;
    }

    public PassbackController(List<PassbackItem> passbackItems, ArrayList<Ad> backupAds) {
        this.passbackItems = passbackItems;
        this.backupAds = backupAds;
        initialController = false;
    }

    public boolean isEmpty() {
        return passbackItems.isEmpty();
    }

    public boolean isInitial() {
        return initialController;
    }

    PassbackItem popPassbackItem() {
        if (passbackItems.isEmpty()) {
            return null;
        }
        // Taking from the front keeps the list's order; null is returned once it is empty.
        return passbackItems.remove(0);
    }

    ArrayList<Ad> getBackupAds() {
        return backupAds;
    }

}
