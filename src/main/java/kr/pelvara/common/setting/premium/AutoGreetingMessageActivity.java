package kr.pelvara.common.setting.premium;

import app.dialog.GridSpacingItemDecoration;
import util.DensityUtil;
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
import chatting.presenter.IdIds;
import chatting.presenter.LayoutIds;
import chatting.presenter.StringIds;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import application.CommonApp;

import model.GreetingMessage;
import storage.GreetingRepository;

import core.Unit;

import java.util.List;

import functions.Function0;

import runtime.Checks;
import runtime.Lambda;

import dialogs.AddGreetingDialog;

/**
 * Screen for listing, adding and deleting auto greeting messages, and for switching their use on
 * or off through the "auto.greeting.message" preference.
 */
public final class AutoGreetingMessageActivity extends BaseActivity {

   /**
    * Opens the add dialog as a fragment without a container.
    */
   private static final void onAddClick(AutoGreetingMessageActivity activity,
                                       View it) {
      Checks.checkNotNullParameter(activity, "this$0");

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

         /**
          * The switch is set to checked in code, which also fires the change listener and so
          * stores true in the preference.
          */
         public final void run() {
            AutoGreetingMessageActivity.refresh(activity);
            ((Switch)activity.findViewById(IdIds.autoGreetingSwitch)).setChecked(true);
         }
      }
      dialog.setOnConfirmed(new ToggleAction());
      activity.getSupportFragmentManager()
          .beginTransaction()
          .add(dialog, "AddAutoGreetingDialog").g();
   }

   private static final void onAutoGreetingToggled(CompoundButton it,
                                                   boolean isChecked) {
      // Every change is written straight away, including the one caused by restoring the saved
      // value in onCreate.
      PrefUtils.putBoolean("auto.greeting.message", isChecked);
   }

   /**
    * A new adapter is built from a fresh repository read, instead of being notified of changes, so
    * the list always matches storage after an add or delete.
    */
   private final void updateAdapter() {
      ((RecyclerView)this.findViewById(IdIds.greetingList)).setAdapter(new AutoGreetingMessageActivity.GreetingAdapter(GreetingRepository.INSTANCE.getAll()));
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(LayoutIds.autoGreetingActivity);
      this.setTitle(StringIds.autoGreetingTitle);
      ((RecyclerView)this.findViewById(IdIds.greetingList)).setLayoutManager(new LinearLayoutManager(this));
      ((RecyclerView)this.findViewById(IdIds.greetingList)).addItemDecoration(new GridSpacingItemDecoration(DensityUtil.dpToPx(3), 0));
      ((RecyclerView)this.findViewById(IdIds.greetingList)).setAdapter(new AutoGreetingMessageActivity.GreetingAdapter(GreetingRepository.INSTANCE.getAll()));
      ((FloatingActionButton)this.findViewById(IdIds.addButton)).setOnClickListener(view -> onAddClick(this, view));
      ((Switch)this.findViewById(IdIds.autoGreetingSwitch)).setOnCheckedChangeListener((button, isChecked) -> onAutoGreetingToggled(button, isChecked));
      ((Switch)this.findViewById(IdIds.autoGreetingSwitch)).setChecked(PrefUtils.getBoolean("auto.greeting.message", false));
   }

   /**
    * Static entry point used by the dialog callbacks to reload the list.
    */
   public static final void refresh(AutoGreetingMessageActivity activity) {
      activity.updateAdapter();
   }

   public final class GreetingAdapter extends RecyclerView.Adapter<AutoGreetingMessageActivity.GreetingAdapter.GreetingViewHolder> {
      private final List<GreetingMessage> items;

      /**
       * Tapping a message's text asks for confirmation before deleting it. Cancel does nothing.
       */
      private static final void showDeleteDialog(AutoGreetingMessageActivity activity,
                                                 GreetingMessage data,
                                                 View it) {
         Checks.checkNotNullParameter(activity, "this$0");
         Checks.checkNotNullParameter(data, "$data");
         (new AlertDialog.Builder(activity))
             .setTitle(CommonApp.INSTANCE.getContext().getString(StringIds.autoGreetingTitle))
             .setMessage(CommonApp.INSTANCE.getContext().getString(StringIds.deleteConfirmMessage))
             .setPositiveButton(CommonApp.INSTANCE.getContext().getString(StringIds.delete), (dialog, which) -> deleteMessage(data, activity, dialog, which))
             .setNegativeButton(CommonApp.INSTANCE.getContext().getString(StringIds.cancel), null).show();
      }

      private static final void deleteMessage(GreetingMessage data,
                                              AutoGreetingMessageActivity activity,
                                              DialogInterface dialog,
                                              int which) {
         Checks.checkNotNullParameter(data, "$data");
         Checks.checkNotNullParameter(activity, "this$0");
         GreetingRepository repository = GreetingRepository.INSTANCE;
         Long id = data.getId();
         Checks.checkNotNullExpressionValue(id, "data.id");
         // Throws if the message has no id. The list is reloaded only after the delete has
         // completed.
         repository.delete(id.longValue());
         AutoGreetingMessageActivity.refresh(activity);
      }

      @Override
      public AutoGreetingMessageActivity.GreetingAdapter.GreetingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         Checks.checkNotNullParameter(parent, "parent");
         return new AutoGreetingMessageActivity.GreetingAdapter.GreetingViewHolder(parent);
      }

      @Override
      public int getItemCount() {
         return this.items.size();
      }

      @Override
      public void onBindViewHolder(AutoGreetingMessageActivity.GreetingAdapter.GreetingViewHolder holder, int position) {
         Checks.checkNotNullParameter(holder, "holder");
         final GreetingMessage data = (GreetingMessage)this.items.get(position);
         View itemView = holder.itemView;
         AutoGreetingMessageActivity activity = AutoGreetingMessageActivity.this;

         ((TextView)itemView.findViewById(IdIds.messageText)).setText(data.getText());
         ((TextView)itemView.findViewById(IdIds.messageText)).setOnClickListener(view -> showDeleteDialog(activity, data, view));
      }

      /**
       * The given list is kept as it is, not copied. Changing it later without notifying the
       * adapter will get the list and the view out of step.
       */
      public GreetingAdapter(List<? extends GreetingMessage> dataList) {
         Checks.checkNotNullParameter(dataList, "dataList");
         super();
         this.items = (List<GreetingMessage>)dataList;
      }

      public final class GreetingViewHolder extends RecyclerView.ViewHolder {
         public GreetingViewHolder(ViewGroup parent) {
            Checks.checkNotNullParameter(parent, "parent");
            // The row is inflated with attachToRoot set to false, so RecyclerView attaches it and
            // the parent's layout params are still applied.
            super(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.greetingItem, parent, false));
         }
      }
   }
}
