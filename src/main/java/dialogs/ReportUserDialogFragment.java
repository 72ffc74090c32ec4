/*
 * Shows four reasons taken from string resources in an AlertDialog list and passes the tapped text
 * to the listener. The listener comes only through newInstance.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velverel.randomvideo.livevideochat.R;

/**
 * Lists the report reasons; picking one tells the listener, with isOther for the last ("Other").
 */
public class ReportUserDialogFragment extends DialogFragment {
    private OnReportListener listener;

    public interface OnReportListener {
        void onReportSelected(String reason, boolean isOther);
    }

    public static ReportUserDialogFragment newInstance(OnReportListener listener) {
        ReportUserDialogFragment fragment = new ReportUserDialogFragment();
        // Set on a plain field, not in the arguments bundle, so it is not restored when the
        // fragment is recreated.
        fragment.listener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] reasons = {getString(R.string.report_inappropriate), getString(R.string.report_pornographic),
                getString(R.string.report_language), getString(R.string.report_other)};
        return new AlertDialog.Builder(requireContext())
                .setItems(reasons, (dialog, which) -> {
                    // Recreated after a configuration change, the fragment has no listener.
                    if (listener != null) {
                        // which is the tapped index: index 3 sends the report_other text with
                        // isOther true, and indexes 0 to 2 send false.
                        listener.onReportSelected(reasons[which], which == reasons.length - 1);
                    }
                })
                .create();
    }
}
