package com.mellero.android.ppay;

import com.galdemex.store.IStore;
import com.galdemex.store.IStoreListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's billing store (billing is not rebuilt), found by
 * KaleAppManager.getStore(). It lists the queued product ids with their types and answers every
 * purchase unpaid.
 */
public class Manager implements IStore {
    private static Manager instance;

    protected final List<IStoreListener> listeners = new ArrayList<>();
    private final Map<String, Integer> products = new LinkedHashMap<>();

    public static Manager getInstance() {
        if (instance == null) {
            instance = new Manager();
        }
        return instance;
    }

    @Override
    public void addListener(IStoreListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(IStoreListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void appendQueryProducts(List<String> pids, int type) {
        for (String pid : pids) {
            products.put(pid, type);
        }
    }

    @Override
    public void startQueryProducts() {
        JSONArray list = new JSONArray();
        try {
            for (Map.Entry<String, Integer> p : products.entrySet()) {
                list.put(new JSONObject().put("pid", p.getKey()).put("type", p.getValue()));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (IStoreListener listener : new ArrayList<>(listeners)) {
            listener.onProductsListed(list.toString());
        }
    }

    @Override
    public void buyWithInfo(String pid, String payload) {
        for (IStoreListener listener : new ArrayList<>(listeners)) {
            listener.onPurchaseFailed("unpaid: " + pid);
        }
    }

    @Override
    public void consume(String pid) {
    }
}
