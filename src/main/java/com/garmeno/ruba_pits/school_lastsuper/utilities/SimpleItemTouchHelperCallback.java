package com.garmeno.ruba_pits.school_lastsuper.utilities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/// From here we are going to define which interactions happens on ItemTouch
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

   private final ItemTouchHelperAdapter mAdapter;

   public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
      mAdapter = adapter;

   }

   /**
    * A long press starts a drag without any extra touch handling.
    */
   @Override
   public boolean isLongPressDragEnabled() {
      return true;
   }

   /// We will not swipe so disabling this feature
   @Override
   public boolean isItemViewSwipeEnabled() {
      return false;
   }

   @Override
   public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
      // Dragging is vertical only.
      int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
      // Swipe is disabled above, so these flags act only if a swipe is started through
      // ItemTouchHelper.startSwipe.
      int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
      return makeMovementFlags(dragFlags, swipeFlags);
   }

   @Override
   public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
      // Any exception from the adapter is discarded, and the method still returns true, so the
      // helper treats the move as done.
      try
      {
         // Either position can be RecyclerView.NO_POSITION (-1) while a layout is pending.
         mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());

      }catch (Exception er)
      {

      }
      return true;
   }




   @Override
   public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
      mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
   }

   // Called when the ViewHolder is selected, i.e. when the user uses long click to move the ViewHolder
   @Override
   public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
      // Only notify items that became active
      if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
         // Every ViewHolder used with this callback must implement ItemTouchHelperViewHolder, or
         // this cast throws ClassCastException.
         ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
         itemViewHolder.onItemSelected();
      }

      super.onSelectedChanged(viewHolder, actionState);
   }

   //Called when active drag has been completed, return back to the original state
   @Override
   public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
      // The default view state is restored first, so the holder's onItemClear changes are applied
      // last.
      super.clearView(recyclerView, viewHolder);
      ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
      itemViewHolder.onItemClear();
   }
}
