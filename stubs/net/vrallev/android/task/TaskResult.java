// Stand-in for the not-served library net.vrallev.android:android-task (@TaskResult): marks the method
// of an activity that receives the result of a Task started for it (with the same id).
package net.vrallev.android.task;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TaskResult {
    String id() default "";
}
