/*
 * Shows a confirmation dialog for a voice talk and, on OK, either joins a given room or creates a
 * VOICETALK room, then opens TwilioVoiceActivity with an access token and the room name. Setters
 * supply the user, presenter, required points, room name and join flag, and onViewCreated uses
 * them to fill in the texts and to disable OK when points fall short. The OK handler runs its
 * requests through launchWithProgress. Unlike the video dialog, it passes no audio or video switch
 * states, and it skips the presenter call or the launch when the presenter or context is null.
 */
package app.twilio.dialog

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.dialog.BaseDialog
import app.util.getDefaultProvider
import app.util.launchWithProgress
import chatting.presenter.ChattingPresenter
import kr.pelvara.common.R
import kr.pelvara.common.ranchatuser.RanchatUserDto
import kr.pelvara.common.twilio.TwilioRoomType
import kr.pelvara.common.twilio.TwilioVoiceActivity
import kr.pelvara.common.utils.showToast

class TwilioVoiceTalkDescriptionDialog : BaseDialog() {
    /**
     * Optional: sendVoiceTalk is called through a safe call, so without a presenter the room is
     * still created and opened but not announced in the chat.
     */
    private var chattingPresenter: ChattingPresenter? = null
    /**
     * Read with !! on the create path of onViewCreated and onJoinClick, so it must be set unless
     * joinExisting is true.
     */
    private var userDto: RanchatUserDto? = null
    private var requiredPoint: Int = 0
    /**
     * Must be set when joinExisting is true, because it is read with !! there; the create path
     * uses the server's room name instead.
     */
    private var roomName: String? = null

    // True when an existing room is joined instead of creating a new one
    private var joinExisting: Boolean = false

    init {
        setContentLayoutId(R.layout.dialog_voicetalk_description)
    }

    /**
     * A null body from any request ends the coroutine without a message: the dialog stays open and
     * no activity starts.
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
                            TwilioVoiceActivity::class.java
                        )
                            .putExtra(
                                "twilio.access.token", accessToken.token
                            )
                            .putExtra("twilio.room.name", roomName)

                    )

                }


            }
        } else {
            // Same comparison as in onViewCreated: 100 points against requiredPoint 100 passes,
            // while 99 leads to the not_enough_point toast.
            if (userDto!!.point >= requiredPoint) {
                launchWithProgress(requireContext()) {
                    getDefaultProvider().createTwilioRoom(TwilioRoomType.VOICETALK).body()?.let { room ->

                        val roomName = room.name

                        // The created room is announced and opened only after a token for it
                        // arrives.
                        getDefaultProvider().getTwilioToken(roomName).body()?.let { accessToken ->

                            chattingPresenter?.sendVoiceTalk(roomName)

                            dismissAllowingStateLoss()

                            // If context is null when the answer comes, nothing starts, even
                            // though the room was already announced and the dialog dismissed.
                            context?.let { context ->
                                context.startActivity(
                                    Intent(
                                        context,
                                        TwilioVoiceActivity::class.java
                                    )
                                        .putExtra(
                                            "twilio.access.token", accessToken.token
                                        )
                                        .putExtra(
                                            "twilio.room.name",
                                            room.name
                                        )

                                )

                            }

                        }
                    }
                }
            } else {
                // The toast is skipped when the dialog has no context.
                context?.let { context -> context.showToast(R.string.not_enough_point) }

            }

        }

    }

    private fun onCloseClick(v: View?) {

        dismissAllowingStateLoss()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Resets the defaults first, so only the create path with too few points hides OK's
        // effect; the join path keeps OK enabled whatever the points.
        view.findViewById<TextView>(R.id.text_not_enough_point)!!.visibility = View.GONE
        view.findViewById<Button>(R.id.button_ok)!!.isEnabled = true

        if (joinExisting) {
            view.findViewById<LinearLayout>(R.id.layout_point)!!.visibility = View.GONE
            view.findViewById<TextView>(R.id.text_voicetalk_description)!!.text = getString(R.string.voicetalk_join_description)
        } else {

            view.findViewById<TextView>(R.id.text_point)!!.text = userDto?.point.toString()
            view.findViewById<TextView>(R.id.text_voicetalk_description)!!.text = String.format(
                getString(
                    R.string.voicetalk_description
                ), requiredPoint
            )

            // Disables OK beforehand when points fall short, for example 40 against 60; the click
            // handler still checks again.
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

    fun setJoinExisting(joinExisting: Boolean) {
        this.joinExisting = joinExisting
    }

    fun setRoomName(roomName: String) {
        this.roomName = roomName
    }

    fun setUserDto(userDto: RanchatUserDto) {
        this.userDto = userDto
    }

    fun setRequiredPoint(requiredPoint: Int) {
        this.requiredPoint = requiredPoint
    }
}
