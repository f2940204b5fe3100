/*
 * Lets IrisCompat read and replace the four camera vectors of Iris's camera position tracker
 * through IrisCompat.CameraTrackerAccess. It also calls IrisCompat's hooks at the start and end of
 * every update, passing the tracker itself so those hooks can use the accessors below.
 */
package com.ralronia.mixin;

import com.ralronia.client.compat.IrisCompat;

import org.joml.Vector3d;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Gives each portal view its own camera history in Iris's camera position tracker (skipped without Iris). */
@Pseudo
@Mixin(targets = "net.irisshaders.iris.uniforms.CameraUniforms$CameraPositionTracker", remap = false)
public abstract class CameraPositionTrackerMixin implements IrisCompat.CameraTrackerAccess {
    /**
     * With remap off, these shadows bind by name, so each must match the field name in Iris's
     * tracker exactly.
     */
    @Shadow private Vector3d previousCameraPosition;
    @Shadow private Vector3d currentCameraPosition;
    @Shadow private Vector3d previousCameraPositionUnshifted;
    @Shadow private Vector3d currentCameraPositionUnshifted;

    /**
     * HEAD runs before update changes any of the four fields.
     */
    @Inject(method = "update", at = @At("HEAD"))
    private void ralronia$beforeUpdate(CallbackInfo ci) {
        IrisCompat.trackerBeforeUpdate(this);
    }

    /**
     * RETURN runs after update has written its new positions.
     */
    @Inject(method = "update", at = @At("RETURN"))
    private void ralronia$afterUpdate(CallbackInfo ci) {
        IrisCompat.trackerAfterUpdate(this);
    }

    @Override
    public Vector3d[] ralronia$capture() {
        // The vectors are copied, so later updates don't change a captured state. The order here
        // (previous, current, previous unshifted, current unshifted) is the one ralronia$restore
        // indexes.
        return new Vector3d[] { new Vector3d(previousCameraPosition), new Vector3d(currentCameraPosition),
                new Vector3d(previousCameraPositionUnshifted), new Vector3d(currentCameraPositionUnshifted) };
    }

    @Override
    public void ralronia$restore(Vector3d[] state) {
        // Indexes 0 and 2 are the previous pair and 1 and 3 the current pair, matching capture's
        // order; the setters store the given vectors themselves.
        ralronia$setPrevious(state[0], state[2]);
        ralronia$setCurrent(state[1], state[3]);
    }

    /**
     * Returns the tracker's live vector, not a copy, so changes to it change the tracker.
     */
    @Override
    public Vector3d ralronia$current() { return currentCameraPosition; }

    @Override
    public Vector3d ralronia$currentUnshifted() { return currentCameraPositionUnshifted; }

    @Override
    public void ralronia$setCurrent(Vector3d current, Vector3d currentUnshifted) {
        currentCameraPosition = current;
        currentCameraPositionUnshifted = currentUnshifted;
    }

    @Override
    public void ralronia$setPrevious(Vector3d previous, Vector3d previousUnshifted) {
        previousCameraPosition = previous;
        previousCameraPositionUnshifted = previousUnshifted;
    }
}
