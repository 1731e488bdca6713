/*
 * Wraps a subclass's data list in a RecyclerView adapter that can carry one extra ad row at
 * adPosition, translating between adapter positions (which include the ad row) and data positions
 * (which do not). setAdPosition opens the slot. From then on getItemCount, getItemViewType and
 * onBindViewHolder shift every position after the slot down by one before calling the subclass's
 * getWrapItemCount, getWrapItemViewType and bindWrapViewHolder. Subclasses report data changes
 * through the wrapNotify methods, which shift positions up by one past the slot, keep adPosition
 * in step and pass its new value to the request's position-moved listener. While adPosition is
 * -999 no slot exists and every call passes positions through unchanged.
 */
package com.evrerio.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvarix.ads.PelvarixAdRequest;
import com.pelvarix.ads.PelvarixInReadAd;
import com.evrerio.view.ViewCandidate;

import pelvarix.Logger;
import pelvarix.ResourceUtils;

public abstract class AbsRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Differs from the three types below, so onCreateViewHolder can tell the ad row from rows the
     * subclass creates.
     */
    protected static final int TYPE_AD = -9999;

    protected static final int TYPE_HEADER = 1;

    protected static final int TYPE_NORMAL = 2;

    protected static final int TYPE_FOOTER = 3;

    private final static String LOG_TAG = "PelvarixInReadAd.AbsRecyclerAdapter";

    /**
     * Adapter position of the ad row, or -999 while there is no slot; every method tests for -999
     * exactly, so any other value counts as a real slot.
     */
    private int adPosition = -999;

    /**
     * Told the new adPosition whenever a wrapNotify call moves the ad row; replaced by the
     * request's listener, even a null one, in setAdPosition.
     */
    private PelvarixAdRequest.AdPositionMovedListener adPositionMovedListener = null;

    /**
     * Handed each ad container right after onCreateViewHolder inflates it.
     */
    private PelvarixInReadAd.AdapterViewListener viewCreatedListener = null;

    /**
     * A negative slot other than -999 is raised to 0, and the listener is taken from the same
     * request before the upper clamp runs. A request carrying -999 leaves the adapter without an
     * ad and notifies nothing.
     */
    public final void setAdPosition(final PelvarixAdRequest adRequest) {
        this.adPosition = adRequest.getAdPosition();
        Logger.info(LOG_TAG, "setAdPosition(" + adPosition + ") invoked!!");
        if (adPosition < 0 && adPosition != -999) {
            adPosition = 0;
        }
        this.adPositionMovedListener = adRequest.getAdPositionMovedListener();

        // adPosition is already set, so getItemCount counts the ad row: with 5 data rows a
        // requested 9 sees a count of 6 and becomes 5, the row just after the last data row.
        if (adPosition >= getItemCount()) {
            adPosition = getItemCount() - 1;
        }
        if (adPosition != -999) {
            notifyItemInserted(adPosition);
        }
    }

    public final void setViewCreatedListener(PelvarixInReadAd.AdapterViewListener listener) {
        this.viewCreatedListener = listener;
        Logger.debug(LOG_TAG, "setViewCreatedListener.adPosition : " + adPosition);
    }

    /**
     * For TYPE_AD, inflates the ad container layout, looked up by name at run time, and gives it
     * full width, a height of 1 pixel and a transparent background, so the row takes almost no
     * space as created. The listener gets the container before the holder is returned. The
     * unchecked cast only types the ad holder as VH; onBindViewHolder never passes it to the
     * subclass. Every other type, and TYPE_AD when the parent has no context, goes to
     * onWrapViewHolder.
     */
    @Override
    public final VH onCreateViewHolder(ViewGroup viewGroup, int type) {
        Logger.debug(LOG_TAG, "onCreateViewHolder(" + type + ") invoked!!");
        if (type == TYPE_AD) {
            if (viewGroup.getContext() != null) {
                ViewCandidate adViewContainer =
                        (ViewCandidate) LayoutInflater.from(viewGroup.getContext())
                        .inflate(ResourceUtils.getResourceId(viewGroup.getContext(),"layout","vpon_inread_ad_container"), viewGroup, false);

                adViewContainer
                        .setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                adViewContainer.setBackgroundColor(Color.TRANSPARENT);
                if (viewCreatedListener != null) {
                    viewCreatedListener.noticeViewCreated(adViewContainer);
                }
                return (VH) new AdViewHolder(adViewContainer);
            }
        }
        return onWrapViewHolder(viewGroup, type);
    }

    /**
     * Rows before the slot, or all rows when there is none, pass through; the ad row itself is not
     * bound; rows after it shift down by one. With adPosition 3, position 2 binds data 2, position
     * 3 binds nothing and position 4 binds data 3.
     */
    @Override
    public final void onBindViewHolder(VH vh, int position) {
        Logger.debug(LOG_TAG, "onBindViewHolder(" + position + ") invoked!!");
        if (position < adPosition || adPosition == -999) {
            bindWrapViewHolder(vh, position);
            return;
        }
        if (adPosition == position) {
            // ignore binding
        }else {
            bindWrapViewHolder(vh, position - 1);
        }
    }

    /**
     * Uses the same mapping as onBindViewHolder, so the subclass only ever sees data positions.
     */
    @Override
    public final int getItemViewType(int position) {
        if (adPosition == position) {
            return TYPE_AD;
        }
        return getWrapItemViewType((position < adPosition || adPosition == -999) ? position : position - 1);
    }

    @Override
    public final int getItemCount() {
        if (adPosition != -999) {
            return getWrapItemCount() + 1;
        }else {
            return getWrapItemCount();
        }
    }

    /**
     * Default for subclasses with one row type; the position given is a data position.
     */
    protected int getWrapItemViewType(int position) {
        return TYPE_NORMAL;
    }

    /**
     * Number of data rows, not counting the ad row.
     */
    protected abstract int getWrapItemCount();

    /**
     * Called for every view type except TYPE_AD.
     */
    protected abstract VH onWrapViewHolder(ViewGroup viewGroup, int type);

    /**
     * The position is a data position, already shifted past the ad row.
     */
    protected abstract void bindWrapViewHolder(VH vh, int position);

    /**
     * A removed row before the slot keeps its index and pulls the ad row up by one, so adPosition
     * drops and the listener hears it; rows at or after the slot sit one further along. With
     * adPosition 3, removing data 1 notifies position 1 and moves the slot to 2, while removing
     * data 3 notifies position 4.
     */
    public final void wrapNotifyItemRemoved(int position) {
        if (adPosition == -999) {
            notifyItemRemoved(position);
            return;
        }
        if (adPosition > position) {
            notifyItemRemoved(position);
            notifyAdPositionChanged(--adPosition);
        }else {
            notifyItemRemoved(position + 1);
        }
    }

    /**
     * Uses the same shift as removal, but the slot never moves, so the listener is not called.
     */
    public final void wrapNotifyItemChanged(int position) {
        if (adPosition == -999) {
            notifyItemChanged(position);
            return;
        }
        if (adPosition > position) {
            notifyItemChanged(position);
        }else {
            notifyItemChanged(position + 1);
        }
    }

    /**
     * A range wholly before the slot passes through and the slot moves up by itemCount; a range
     * starting at or after it is shifted by one and leaves it in place; a range reaching the slot
     * is notified in two parts and the slot moves to positionStart. With adPosition 5, removing 2
     * rows at 1 notifies (1, 2) and the slot becomes 3. Except with no slot, the listener is told
     * the result.
     */
    public final void wrapNotifyItemRangeRemoved(int positionStart, int itemCount) {
        if (adPosition == -999) {
            notifyItemRangeRemoved(positionStart, itemCount);
            return;
        }
        int changedPosition;
        if (positionStart < adPosition) {
            if (positionStart + itemCount < adPosition) {
                notifyItemRangeRemoved(positionStart, itemCount);
                changedPosition = adPosition - itemCount;
            } else {
                notifyItemRangeRemoved(positionStart, adPosition - positionStart);
                notifyItemRangeRemoved(positionStart + 1, positionStart + itemCount - adPosition);
                changedPosition = adPosition - (adPosition - positionStart);
            }
        } else {
            notifyItemRangeRemoved(positionStart + 1, itemCount);
            changedPosition = adPosition;
        }
        adPosition = changedPosition;
        notifyAdPositionChanged(adPosition);
    }

    /**
     * A range inserted wholly before the slot pushes it down by itemCount, and one at or after it
     * is shifted by one and leaves it in place. With adPosition 5, inserting 2 rows at 1 notifies
     * (1, 2) and the slot becomes 7. A range reaching the slot is notified in two parts, and the
     * slot still moves by itemCount.
     */
    public final void wrapNotifyItemRangeInserted(int positionStart, int itemCount) {
        if (adPosition == -999) {
            notifyItemRangeInserted(positionStart, itemCount);
            return;
        }
        int changedPosition;
        if (positionStart < adPosition) {
            if (positionStart + itemCount < adPosition) {
                notifyItemRangeInserted(positionStart, itemCount);
                changedPosition = adPosition + itemCount;
            } else {
                notifyItemRangeInserted(positionStart, adPosition - positionStart);
                notifyItemRangeInserted(adPosition, positionStart + itemCount - adPosition);
                changedPosition = adPosition + itemCount;
            }
        } else {
            notifyItemRangeInserted(positionStart + 1, itemCount);
            changedPosition = adPosition;
        }
        adPosition = changedPosition;
        notifyAdPositionChanged(adPosition);
    }

    /**
     * Uses the same shift for changed rows, split into two notifications around the ad row when
     * the range reaches it; the slot never moves, so the listener is not called.
     */
    public final void wrapNotifyItemRangeChanged(int positionStart, int itemCount) {
        if (adPosition == -999) {
            notifyItemRangeChanged(positionStart, itemCount);
            return;
        }
        if (positionStart < adPosition) {
            if (positionStart + itemCount < adPosition) {
                notifyItemRangeChanged(positionStart, itemCount);
            } else {
                notifyItemRangeChanged(positionStart, adPosition - positionStart);
                notifyItemRangeChanged(adPosition + 1, positionStart + itemCount - adPosition);
            }
        } else {
            notifyItemRangeChanged(positionStart + 1, itemCount);
        }
    }

    /**
     * Translates each case from data to adapter positions while changedPosition tracks where the
     * ad row ends up. A move crossing the slot shifts it by one: with adPosition 3, moving data 1
     * to data 5 notifies (1, 6) and the slot becomes 2, because a row before it left. Moves wholly
     * on one side of the slot leave it in place, with indices after it shifted by one.
     */
    public final void wrapNotifyItemMoved(int fromPosition, int toPosition) {
        if (adPosition == -999) {
            notifyItemMoved(fromPosition, toPosition);
            return;
        }
        int changedPosition = adPosition;
        // A data position equal to adPosition is the row sitting just after the ad row, at adapter
        // position adPosition + 1.
        if (fromPosition == adPosition) { // ad is moved.
            if (toPosition > adPosition) {
                notifyItemMoved(fromPosition + 1, toPosition + 1);
            }
            if (toPosition < adPosition) {
                notifyItemMoved(fromPosition + 1, toPosition);
                ++changedPosition;
            }
        }
        if (toPosition == adPosition) { // moved to ad position
            if (fromPosition > adPosition) {
                notifyItemMoved(fromPosition + 1, toPosition + 1);
            }
            if (fromPosition < adPosition) {
                notifyItemMoved(fromPosition, toPosition + 1);
                --changedPosition;
            }
        }
        if (fromPosition < adPosition && adPosition < toPosition) {
            notifyItemMoved(fromPosition, toPosition + 1);
            --changedPosition;
        }
        if (fromPosition > adPosition && adPosition > toPosition) {
            notifyItemMoved(fromPosition + 1, toPosition);
            ++changedPosition;
        }
        if (fromPosition < adPosition && toPosition < adPosition) {
            notifyItemMoved(fromPosition, toPosition);
        }
        if (fromPosition > adPosition && toPosition > adPosition) {
            notifyItemMoved(fromPosition + 1, toPosition + 1);
        }
        adPosition = changedPosition;
        notifyAdPositionChanged(adPosition);
    }

    /**
     * Inserting before the slot pushes the ad row down by one and tells the listener; inserting at
     * or after it lands one further along. With adPosition 3, inserting data 3 notifies position 4
     * and the slot stays.
     */
    public final void wrapNotifyItemInserted(int position) {
        if (adPosition == -999) {
            notifyItemInserted(position);
            return;
        }
        if (adPosition > position) {
            notifyItemInserted(position);
            notifyAdPositionChanged(++adPosition);
        }else {
            notifyItemInserted(position + 1);
        }
    }

    /**
     * Does nothing when the request supplied no listener.
     */
    private void notifyAdPositionChanged(int position) {
        if (adPositionMovedListener != null) {
            adPositionMovedListener.onPositionMoved(position);
        }
    }

    /**
     * Holder for the ad row; needs no binding, since onBindViewHolder skips that position.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder{
        public AdViewHolder(View itemView) {
            super(itemView);
        }
    }

}
