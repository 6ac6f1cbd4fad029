/*
 * Alert listing permissions, whose confirm button runs the caller's listener and whose cancel just
 * closes. Both setters must run before the dialog is created; the values are not kept in
 * arguments, so a re-created dialog gets an empty list and a no-op confirm.
 */
package app.permission

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import kr.pelvara.common.R

/** Says which permissions are missing; on confirm the caller asks Android for them. */
class PermissionRequestDialog : DialogFragment() {
    private var onConfirm: () -> Unit = {}
    private var permissions: List<String> = emptyList()

    fun setOnConfirmListener(listener: () -> Unit) {
        onConfirm = listener
    }

    fun setPermissions(permissions: List<String>) {
        this.permissions = permissions
    }

    /**
     * Each permission shows as its text after the last dot, e.g. android.permission.CAMERA becomes
     * CAMERA, one per line.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setMessage(getString(R.string.permission_request, permissions.joinToString("\n") { it.substringAfterLast('.') }))
        .setPositiveButton(R.string.confirm) { _, _ -> onConfirm() }
        .setNegativeButton(R.string.cancel, null)
        .create()
}
