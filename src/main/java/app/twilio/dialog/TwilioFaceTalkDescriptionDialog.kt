/*
 * Shows a confirmation dialog for a video face talk and, on OK, either joins a given room or
 * creates a new FACETALK room, then opens TwilioVideoActivity with an access token. The caller
 * sets the user, presenter, required points, room name and join flag through the setters before
 * the view is created, because onViewCreated reads them to fill in the texts and to disable OK
 * when points fall short. The OK handler runs its requests inside launchWithProgress. On the
 * create path it asks for a room, then a token for it, announces the room through the presenter,
 * dismisses and starts the activity. The join path needs only the token and sends no chat message.
 */
package app.twilio.dialog

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import app.dialog.BaseDialog
import app.util.getDefaultProvider
import app.util.launchWithProgress
import chatting.presenter.ChattingPresenter
import kr.pelvara.common.R
import kr.pelvara.common.ranchatuser.RanchatUserDto
import kr.pelvara.common.twilio.TwilioRoomType
import kr.pelvara.common.twilio.TwilioVideoActivity

class TwilioFaceTalkDescriptionDialog : BaseDialog() {

    /**
     * Needed only when joinExisting is false; its point is read with !! there, so setUserDto must
     * be called for the create path.
     */
    private var userDto: RanchatUserDto? = null
    private var chattingPresenter: ChattingPresenter? = null
    /**
     * Cost shown in the description and compared with the user's points; if it is left at 0, any
     * user with zero or more points passes.
     */
    private var requiredPoint: Int = 0
    /**
     * Room to join, read with !! when joinExisting is true, so it must be set for that path; the
     * create path uses the name the server returns instead.
     */
    private var roomName: String? = null

    // True when an existing room is joined instead of creating a new one
    private var joinExisting: Boolean = false

    init {
        setContentLayoutId(R.layout.dialog_facetalk_description)
    }

    /**
     * Both paths pass the token, the room name and the checked state of the video and audio
     * switches as extras. If a response body is null, the ?.let blocks end the coroutine without
     * dismissing or navigating, so the dialog stays open.
     */
    private fun onJoinClick(v: View?) {
        if (joinExisting) {
            launchWithProgress(requireContext()) {
                getDefaultProvider().getTwilioToken(roomName!!).body()?.let { accessToken ->
                    // As on the create path: the answer may come after the state was saved.
                    dismissAllowingStateLoss()
                    requireContext().startActivity(
                        Intent(
                            context,
                            TwilioVideoActivity::class.java
                        )
                            .putExtra(
                                "twilio.access.token", accessToken.token
                            )
                            .putExtra("twilio.room.name", roomName)
                            .putExtra(
                                "twilio.video.enabled",
                                view?.findViewById<Switch>(R.id.switch_video)!!.isChecked
                            )
                            .putExtra(
                                "twilio.audio.enabled",
                                view!!.findViewById<Switch>(R.id.switch_audio)!!.isChecked
                            )

                    )

                }


            }
        } else {
            // Repeats the check from onViewCreated: with 50 points and requiredPoint 50 the
            // comparison passes, while with 49 it falls through to the toast.
            if (userDto!!.point >= requiredPoint) {
                launchWithProgress(requireContext()) {
                    getDefaultProvider().createTwilioRoom(TwilioRoomType.FACETALK).body()?.let { room ->

                        val roomName = room.name

                        // The new room is announced in the chat and opened only after a token for
                        // it arrives; if this body is null, the created room is never announced or
                        // used.
                        getDefaultProvider().getTwilioToken(roomName).body()?.let { accessToken ->

                            chattingPresenter!!.sendFaceTalk(roomName)

                            dismissAllowingStateLoss()

                            requireContext().startActivity(
                                Intent(
                                    context,
                                    TwilioVideoActivity::class.java
                                )
                                    .putExtra(
                                        "twilio.access.token", accessToken.token
                                    )
                                    .putExtra("twilio.room.name", room.name)
                                    .putExtra(
                                        "twilio.video.enabled",
                                        view?.findViewById<Switch>(R.id.switch_video)!!.isChecked
                                    )
                                    .putExtra(
                                        "twilio.audio.enabled",
                                        view!!.findViewById<Switch>(R.id.switch_audio)!!.isChecked
                                    )

                            )

                        }
                    }
                }
            } else {
                Toast.makeText(
                    context, R.string.not_enough_point, Toast.LENGTH_SHORT
                ).show()
            }

        }

    }

    private fun onCloseClick(v: View?) {

        dismissAllowingStateLoss()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Resets the warning and the OK button first, so only the create path with too few points
        // changes them; on the join path they stay as set here whatever the points.
        view.findViewById<TextView>(R.id.text_not_enough_point)!!.visibility = View.GONE
        view.findViewById<Button>(R.id.button_ok)!!.isEnabled = true

        if (joinExisting) {
            view.findViewById<LinearLayout>(R.id.layout_point)!!.visibility = View.GONE
            view.findViewById<TextView>(R.id.text_facetalk_description)!!.text = getString(R.string.facetalk_join_description)
        } else {

            view.findViewById<TextView>(R.id.text_point)!!.text = userDto!!.point.toString()
            // Puts requiredPoint into the description's format string, so the text shows the same
            // cost that onJoinClick checks.
            view.findViewById<TextView>(R.id.text_facetalk_description)!!.text = String.format(
                getString(
                    R.string.facetalk_description
                ), requiredPoint
            )

            // Blocks OK up front when points are short, for example 30 against 50; onJoinClick
            // still checks again on click.
            if (userDto!!.point < requiredPoint) {
                view.findViewById<TextView>(R.id.text_not_enough_point)!!.visibility = View.VISIBLE
                view.findViewById<Button>(R.id.button_ok)!!.isEnabled = false
            }

        }

        view.findViewById<Button>(R.id.button_ok)!!.setOnClickListener { v ->
            onJoinClick(
                v
            )

        }

        view.findViewById<Button>(R.id.button_cancel)!!.setOnClickListener { v ->
            onCloseClick(
                v
            )

        }

    }

    fun setChattingPresenter(chattingPresenter: ChattingPresenter) {
        this.chattingPresenter = chattingPresenter
    }

    fun setRequiredPoint(requiredPoint: Int) {
        this.requiredPoint = requiredPoint
    }

    /**
     * Chooses between the join and create paths in both onViewCreated and onJoinClick, so it has
     * to be set before the dialog is shown.
     */
    fun setJoinExisting(joinExisting: Boolean) {
        this.joinExisting = joinExisting
    }

    fun setRoomName(roomName: String) {
        this.roomName = roomName
    }

    fun setUserDto(userDto: RanchatUserDto) {
        this.userDto = userDto
    }
}
