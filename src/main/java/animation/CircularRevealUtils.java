package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

import com.google.android.material.circularreveal.CircularRevealWidget;

/**
 * circular reveal animation에 대한 사용자 정의 유틸리티 클래스.
 */
public final class CircularRevealUtils {

  /**
   * {@link CircularRevealWidget}의 reveal을 애니메이션하는 {@link Animator}를 생성.
   *
   * @param view 애니메이션되는 Circular Reveal view
   * @param x 애니메이션에 대한 circular reveal의 중심 x 좌표
   * @param y 애니메이션에 대한 circular reveal의 중심 y 좌표
   * @param endRadius 애니메이션의 끝 radius
   * @return {@link Animator} 인스턴스
   */
  public static Animator createRevealAnimator(final CircularRevealWidget view, final float x,final float y,final float endRadius){
    // Animates the view's REVEAL property from its current RevealInfo to a circle of endRadius
    // centred on (x, y).
    ObjectAnimator valueAnimator = ObjectAnimator.ofObject(
        view,
        CircularRevealWidget.CircularRevealProperty.CIRCULAR_REVEAL,
        CircularRevealWidget.CircularRevealEvaluator.CIRCULAR_REVEAL,
        new CircularRevealWidget.RevealInfo(x,y,endRadius)
    );
    Animator animator=null;

    // L 이상에서는 네이티브 원형 애니메이션을 사용하도록 Animator에 추가할 수 있음
    // 그렇지 않으면 Animator 만 반환.
    if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP ){
      // The native reveal needs a start radius, which comes from the view's current RevealInfo.
      // Callers must set it before calling this.
      final CircularRevealWidget.RevealInfo revealInfo=view.getRevealInfo();

      if(revealInfo==null){
        throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
      }

      final float startRadius=revealInfo.radius;
      // The native animator takes integer centre coordinates, so the fractional part of x and y is
      // dropped here.
      animator= ViewAnimationUtils.createCircularReveal((View)view,(int)x,(int)y,startRadius, endRadius);

      AnimatorSet animatorSet=new AnimatorSet();
      // Both animators run in one set so that the property value and the native clip stay in step.
      animatorSet.playTogether(valueAnimator,animator);
      return animatorSet;
    }else{
      return valueAnimator;
    }
  }


  /**
   * Forwards only start and end to the view. Cancel and repeat reach neither callback.
   */
  public static Animator.AnimatorListener createRevealListener(final CircularRevealWidget view){
    return new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
       view.destroyCircularRevealCache();
      }

      @Override
      public void onAnimationStart(Animator animation) {
        view.buildCircularRevealCache();
      }
    };
  }
}
