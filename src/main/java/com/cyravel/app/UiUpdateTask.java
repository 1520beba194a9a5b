package com.cyravel.app;

import m2.t3_2;

/**
 * The mode selects the branch in run. Each mode expects a different target type, and a mismatch
 * fails the cast.
 */
public final class UiUpdateTask implements Runnable {
    public final int mode;
    public final boolean flag;
    public final Object target;

    public UiUpdateTask(Object obj, boolean z, int i) {
        this.mode = i;
        this.target = obj;
        this.flag = z;
    }

    @Override
    public final void run() {
        int i = this.mode;
        boolean flag = this.flag;
        Object obj = this.target;
        switch (i) {
            case 0:
                NativeStage6Activity activity = (NativeStage6Activity) obj;
                // True opens the business overview. False deletes the stored staff session and
                // then shows login.
                if (flag) {
                    int i2 = NativeStage6Activity.STATIC_ROW_GAP;
                    activity.showBusinessOverview();
                    return;
                }
                NativeInventoryRepository repository = activity.repository;
                repository.secureStore.remove2("ubz.staff.session.current");
                activity.renderLogin("Your remembered session has expired. Sign in again to continue.");
                return;
            case 1:
                t.C_2 camera = (t.C_2) obj;
                camera.A0 = flag;
                if (!flag) {
                    return;
                }
                if (camera.F0 == 4 || camera.F0 == 5) {
                    camera.K(false);
                    return;
                }
                return;
            default:
                z.c_2 control = (z.c_2) obj;
                // If the flag equals the current value of a, nothing happens, so repeating the
                // same call has no effect.
                if (control.a != flag) {
                    control.a = flag;
                    if (flag) {
                        if (control.b) {
                            t.l_2 cameraControl = control.c;
                            J.i.d(t3_2.a(new A.B_2(11, cameraControl))).a(new t.T_2(3, control), control.d);
                            // b is cleared after the call, so this branch runs once until b is set
                            // again.
                            control.b = false;
                            return;
                        }
                        return;
                    }
                    A.o_2 error = new A.o_2("The camera control has became inactive.");
                    a0.i completer = control.g;
                    if (completer != null) {
                        completer.b(error);
                        // g is cleared after it receives the error, so a later deactivation does
                        // not pass the error to it again.
                        control.g = null;
                        return;
                    }
                    return;
                }
                return;
        }
    }

    /**
     * Always mode 0, so the target is the activity that receives the session-check result.
     */
    public UiUpdateTask(boolean z, NativeStage6Activity nativeStage6Activity) {
        this.mode = 0;
        this.flag = z;
        this.target = nativeStage6Activity;
    }
}
