package com.iab.omid.library.vpon.walking.a;

/**
 * Clears the JSON state of the holder.
 */
public class d extends b {

    public d(b.StateHolder holder) {
        super(holder);
    }

    protected String a(Object... params) {
        // Stores null in the holder. The result is always null.
        holder.a(null);
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return a(params);
    }
}
