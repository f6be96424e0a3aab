/*
 * Builds a rotation that spins a view one full turn around its own center every 700 ms at constant
 * speed.
 */
package cicero.minhasfinancas.util;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class Animates 
{
	 public static RotateAnimation RotateAnimation() 
	 {
	        RotateAnimation rAnim = new RotateAnimation(0,360,
	                Animation.RELATIVE_TO_SELF,0.5f,
	                Animation.RELATIVE_TO_SELF,0.5f);

	        // Repeats until the caller cancels or clears the animation.
	        rAnim.setRepeatCount(Animation.INFINITE);
	        rAnim.setInterpolator(new LinearInterpolator());
	        rAnim.setDuration(700);
	        return rAnim;
	 }
}
