/*
 * On a points push, posts a PointUpdateEvent carrying the point field on the RxBus; handle does
 * not call super.handle, so the inherited handling is skipped.
 */
package kr.pelvara.common.fcm.dto;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import bus.RxBus;

import event.PointUpdateEvent;

@Keep
public final class PointUpdateFcmDto extends AbstractFcmDto {

    private int point;

    @Override
    public void handle(Context context, Intent intent) {
        RxBus.getInstance().post(new PointUpdateEvent(point));
    }
}
