/*
 * Shows the saved greeting messages in a list, lets the user add one through a dialog or delete
 * one by tapping it, and binds a switch to the preference key "auto.greeting.message". Every add
 * or delete goes through refresh. refresh installs a new GreetingAdapter over a fresh
 * GreetingRepository.getAll() instead of changing the existing adapter. Adding a greeting also
 * turns the switch on, and the switch listener saves that change to the preference.
 */
package kr.pelvara.common.setting.premium;

import app.dialog.GridSpacingItemDecoration;
import app.util.DensityHelper;
import app.util.PrefUtils;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import chatting.presenter.BaseActivity;
import kr.pelvara.common.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.common.CommonApp;

import model.GreetingMessage;
import storage.GreetingRepository;

import kotlin.Unit;

import java.util.List;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import dialogs.AddGreetingDialog;

public final class AutoGreetingMessageActivity extends BaseActivity {

   private static final void onAddClick(AutoGreetingMessageActivity activity,
                                       View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");

      // The dialog is added as a fragment tagged "AddAutoGreetingDialog" with no container. Its
      // confirm callback, set below, is what reloads the list.
      AddGreetingDialog dialog = new AddGreetingDialog();
      // After a greeting is added, reload the list and switch auto greeting on
      final class ToggleAction extends Lambda implements Function0 {
         ToggleAction() {
            super(0);
         }

         @Override
         public Object invoke() {
            run();
            return Unit.INSTANCE;
         }

         public final void run() {
            // If the switch was off, checking it fires its change listener, which stores true in
            // the preference, so adding a greeting also enables the feature.
            AutoGreetingMessageActivity.refresh(activity);
            ((Switch)activity.findViewById(R.id.autoGreetingSwitch)).setChecked(true);
         }
      }
      dialog.setOnConfirmed(new ToggleAction());
      activity.getSupportFragmentManager()
          .beginTransaction()
          .add(dialog, "AddAutoGreetingDialog").commit();
   }

   private static final void onAutoGreetingToggled(CompoundButton button,
                                                   boolean isChecked) {
      // Writes every switch change straight to the preference. It also runs when onCreate restores
      // a saved true, writing back the same value.
      PrefUtils.putBoolean("auto.greeting.message", isChecked);
   }

   /**
    * Builds a new adapter over a fresh repository snapshot, because GreetingAdapter holds a fixed
    * list and is never updated in place.
    */
   private final void updateAdapter() {
      ((RecyclerView)this.findViewById(R.id.greetingList)).setAdapter(new AutoGreetingMessageActivity.GreetingAdapter(GreetingRepository.INSTANCE.getAll()));
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.auto_greeting_activity);
      this.setTitle(R.string.autoGreetingTitle);
      ((RecyclerView)this.findViewById(R.id.greetingList)).setLayoutManager(new LinearLayoutManager(this));
      ((RecyclerView)this.findViewById(R.id.greetingList)).addItemDecoration(new GridSpacingItemDecoration(DensityHelper.dpToPx(3), 0));
      ((RecyclerView)this.findViewById(R.id.greetingList)).setAdapter(new AutoGreetingMessageActivity.GreetingAdapter(GreetingRepository.INSTANCE.getAll()));
      ((FloatingActionButton)this.findViewById(R.id.addButton)).setOnClickListener(view -> onAddClick(this, view));
      ((Switch)this.findViewById(R.id.autoGreetingSwitch)).setOnCheckedChangeListener((button, isChecked) -> onAutoGreetingToggled(button, isChecked));
      ((Switch)this.findViewById(R.id.autoGreetingSwitch)).setChecked(PrefUtils.getBoolean("auto.greeting.message", false));
   }

   /**
    * Static entry point that the add callback and the delete handler use to rebuild the list.
    */
   public static final void refresh(AutoGreetingMessageActivity activity) {
      activity.updateAdapter();
   }

   /**
    * Holds the list it was built with for its whole life; each change to the repository is shown
    * by replacing the whole adapter.
    */
   public final class GreetingAdapter extends RecyclerView.Adapter<AutoGreetingMessageActivity.GreetingAdapter.GreetingViewHolder> {
      private final List<GreetingMessage> items;

      private static final void showDeleteDialog(AutoGreetingMessageActivity activity,
                                                 GreetingMessage data,
                                                 View view) {
         // Builds its texts from the application context. Only the positive button deletes; the
         // negative button has no listener and just closes the dialog.
         Intrinsics.checkNotNullParameter(activity, "this$0");
         Intrinsics.checkNotNullParameter(data, "$data");
         (new AlertDialog.Builder(activity))
             .setTitle(CommonApp.INSTANCE.getContext().getString(R.string.autoGreetingTitle))
             .setMessage(CommonApp.INSTANCE.getContext().getString(R.string.deleteConfirmMessage))
             .setPositiveButton(CommonApp.INSTANCE.getContext().getString(R.string.delete), (dialog, which) -> deleteMessage(data, activity, dialog, which))
             .setNegativeButton(CommonApp.INSTANCE.getContext().getString(R.string.cancel), null).show();
      }

      private static final void deleteMessage(GreetingMessage data,
                                              AutoGreetingMessageActivity activity,
                                              DialogInterface dialog,
                                              int which) {
         Intrinsics.checkNotNullParameter(data, "$data");
         Intrinsics.checkNotNullParameter(activity, "this$0");
         // Deletes by the greeting's id and then rebuilds the list; a greeting with a null id
         // makes Intrinsics throw before anything is deleted.
         GreetingRepository repository = GreetingRepository.INSTANCE;
         Long id = data.getId();
         Intrinsics.checkNotNullExpressionValue(id, "data.id");
         repository.delete(id.longValue());
         AutoGreetingMessageActivity.refresh(activity);
      }

      @Override
      public AutoGreetingMessageActivity.GreetingAdapter.GreetingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         Intrinsics.checkNotNullParameter(parent, "parent");
         return new AutoGreetingMessageActivity.GreetingAdapter.GreetingViewHolder(parent);
      }

      @Override
      public int getItemCount() {
         return this.items.size();
      }

      @Override
      public void onBindViewHolder(AutoGreetingMessageActivity.GreetingAdapter.GreetingViewHolder holder, int position) {
         Intrinsics.checkNotNullParameter(holder, "holder");
         final GreetingMessage data = this.items.get(position);
         View itemView = holder.itemView;
         // The click listener captures this row's data, so the dialog acts on the greeting shown
         // at bind time; only the text view, not the whole row, responds to taps.
         AutoGreetingMessageActivity activity = AutoGreetingMessageActivity.this;

         ((TextView)itemView.findViewById(R.id.messageText)).setText(data.getText());
         ((TextView)itemView.findViewById(R.id.messageText)).setOnClickListener(view -> showDeleteDialog(activity, data, view));
      }

      public GreetingAdapter(List<? extends GreetingMessage> dataList) {
         super();
         Intrinsics.checkNotNullParameter(dataList, "dataList");
         this.items = (List<GreetingMessage>)dataList;
      }

      public final class GreetingViewHolder extends RecyclerView.ViewHolder {
         public GreetingViewHolder(ViewGroup parent) {
            // Inflates with attachToRoot false because RecyclerView attaches the row itself.
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.greeting_item, parent, false));
            Intrinsics.checkNotNullParameter(parent, "parent");
         }
      }
   }
}
