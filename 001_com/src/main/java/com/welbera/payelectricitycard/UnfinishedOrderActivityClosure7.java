/*
 * Filters the activity's consumer list as the user types and rebinds the list view to a new
 * MenuAdapter after every edit. An empty query shows the full consList; any other query rebuilds
 * filteredConsList, which belongs to the activity and is reused from one edit to the next.
 */
package com.welbera.payelectricitycard;

import android.text.Editable;
import android.text.TextWatcher;

import com.welbera.payelectricitycard.adapter.MenuAdapter;
import com.welbera.payelectricitycard.entity.ConsData;

 class UnfinishedOrderActivityClosure7 implements TextWatcher {
   final UnfinishedOrderActivity activity;

   UnfinishedOrderActivityClosure7(UnfinishedOrderActivity paramUnfinishedOrderActivity) {
     this.activity = paramUnfinishedOrderActivity;
  }

   @Override
   public void afterTextChanged(Editable paramEditable) {
    System.out.println("-----------s:" + paramEditable.toString());
    String str = paramEditable.toString();
    if (str == null)
      return; 
    // Clearing the text brings back the whole unfiltered list, not an empty filtered one.
    if (str.equals("")) {
      this.activity.menuAdapter = new MenuAdapter(this.activity.mContext, this.activity.consList);
    } else {
      // With no consumers to filter, this returns before the adapter is touched, so the list view
      // keeps the adapter it already had.
      if (this.activity.consList.size() < 1)
        return; 
      // keep only the entries whose consumer number contains the typed text
      this.activity.filteredConsList.clear();
      int i;
      for (i = 0; i < this.activity.consList.size(); i++) {
        ConsData consData = (ConsData) this.activity.consList.get(i);
        // The match is a case-sensitive substring test, so typing 12 keeps 3120 and 0012 but drops
        // 21.
        if (consData.getConsNo().contains(str))
          this.activity.filteredConsList.add(consData); 
      } 
      this.activity.menuAdapter = new MenuAdapter(this.activity.mContext, this.activity.filteredConsList);
    } 
    this.activity.menuListView.setAdapter(this.activity.menuAdapter);
  }
  
   @Override
   public void beforeTextChanged(CharSequence param1CharSequence, int param1Int1, int param1Int2, int param1Int3) {}
  
   @Override
   public void onTextChanged(CharSequence param1CharSequence, int param1Int1, int param1Int2, int param1Int3) {}
}
