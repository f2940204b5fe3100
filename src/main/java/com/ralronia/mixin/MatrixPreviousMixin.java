/*
 * Intercepts the getter of Iris's previous-frame matrix uniform. IrisCompat.previousMatrix
 * receives the uniform and its parent supplier; when it returns a matrix, that matrix becomes the
 * result.
 */
package com.ralronia.mixin;

import com.ralronia.client.compat.IrisCompat;

import java.util.function.Supplier;

import org.joml.Matrix4fc;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Inside a portal view, Iris's previous-frame matrices come from that view's last frame (skipped without Iris). */
@Pseudo
@Mixin(targets = "net.irisshaders.iris.uniforms.MatrixUniforms$Previous", remap = false)
public abstract class MatrixPreviousMixin {
    @Shadow @Final private Supplier<Matrix4fc> parent;

    @Inject(method = "get()Lorg/joml/Matrix4fc;", at = @At("HEAD"), cancellable = true)
    private void ralronia$get(CallbackInfoReturnable<Matrix4fc> cir) {
        // A null answer lets Iris's own get run unchanged. cancellable = true is what allows
        // setReturnValue to skip it.
        Matrix4fc previous = IrisCompat.previousMatrix(this, parent);
        if (previous != null) cir.setReturnValue(previous);
    }
}
