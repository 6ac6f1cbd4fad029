/*
 * On a premium push, posts a PremiumEvent on the RxBus and nothing else; super.handle is not
 * called, so none of the inherited handling runs.
 */
package kr.pelvara.common.fcm.dto;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import bus.RxBus;

import event.PremiumEvent;

@Keep
public final class PremiumFcmDto extends AbstractFcmDto {

    @Override
    public void handle(Context context, Intent intent) {
        RxBus.getInstance().post(new PremiumEvent());
    }
}
