package com.ralronia.portal;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3d;
import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * A portal frame modelled as a {@code width} x {@code height} rectangle of blocks.
 *
 * <p>The surface is stored as a {@link #center() centre point}, the {@link #faceOn() face} it is
 * attached to (the portal plane sits half a block from the centre, against the {@code faceOn}
 * direction) and the block direction that points {@link #upDir() "up"} for portals on floors or
 * ceilings. When {@code faceOn} is horizontal the portal always stands with "up" = +Y.
 */
public record PortalGeometry(Vec3 center, Direction faceOn, Direction upDir, int width, int height) {

    public static PortalGeometry load(CompoundTag tag) {
        Vec3 c = new Vec3(tag.getDouble("cx"), tag.getDouble("cy"), tag.getDouble("cz"));
        Direction facing = Direction.from3DDataValue(tag.getInt("faceOn"));
        Direction up = Direction.from3DDataValue(tag.getInt("upDir"));
        // Missing keys read as 0, so width and height are forced to at least 1. Direction index 0
        // is DOWN.
        return new PortalGeometry(c, facing, up, Math.max(1, tag.getInt("w")), Math.max(1, tag.getInt("h")));
    }

    public CompoundTag save(CompoundTag tag) {
        tag.putDouble("cx", center.x);
        tag.putDouble("cy", center.y);
        tag.putDouble("cz", center.z);
        tag.putInt("faceOn", faceOn.get3DDataValue());
        tag.putInt("upDir", upDir.get3DDataValue());
        tag.putInt("w", width);
        tag.putInt("h", height);
        return tag;
    }

    // ------------------------------------------------------------------
    // Basic properties
    // ------------------------------------------------------------------

    public boolean isFloorOrCeiling() {
        return faceOn.getAxis() == Direction.Axis.Y;
    }

    /** Unit normal of the face the portal is on. */
    public Vec3 normal() {
        return Vec3.atLowerCornerOf(faceOn.getNormal());
    }

    /** Unit "up" direction within the portal plane. */
    public Vec3 up() {
        // For floor and ceiling portals, upDir must be horizontal. If it runs along the normal,
        // right() is zero and basis() is no longer a rotation.
        return isFloorOrCeiling() ? Vec3.atLowerCornerOf(upDir.getNormal()) : new Vec3(0, 1, 0);
    }

    /** Unit "right" direction within the portal plane. */
    public Vec3 right() {
        // up × normal. A wall portal with faceOn NORTH (0,0,-1) gets right = (-1,0,0).
        return up().cross(normal());
    }

    /** The centre point of the portal plane itself. */
    public Vec3 planeCenter() {
        return center.subtract(normal().scale(0.5));
    }

    /** Coordinate along the normal axis of the portal plane (for plane-crossing tests). */
    public double planeCoord() {
        Vec3 p = planeCenter();
        return switch (faceOn.getAxis()) {
            case X -> p.x;
            case Y -> p.y;
            case Z -> p.z;
        };
    }

    /** The flat, zero-thickness plane of the portal. */
    public AABB flatPlane() {
        Vec3 c = planeCenter();
        // The box has zero thickness along the normal. A 2 by 3 wall portal spans ±1 along right
        // and ±1.5 vertically.
        Vec3 r = right().scale(width / 2.0);
        Vec3 u = up().scale(height / 2.0);
        Vec3 a = c.subtract(r).subtract(u);
        Vec3 b = c.add(r).add(u);
        return new AABB(a, b);
    }

    // ------------------------------------------------------------------
    // Ray casting
    // ------------------------------------------------------------------

    /**
     * The portal plane extended by {@code depth} along the normal and 0.75 behind it,
     * grown by half a block on every side.
     */
    public AABB scanRange(double depth) {
        AABB plane = flatPlane();
        Vec3 n = normal();
        // The negative expansion moves the box's other face back 0.75 behind the plane.
        return plane.expandTowards(n.scale(depth))
                .expandTowards(n.scale(-0.75))
                .inflate(0.5);
    }

    // ------------------------------------------------------------------
    // Frame transforms
    // ------------------------------------------------------------------

    /** Local frame of the portal: columns are right / up / normal. */
    public Matrix3d basis() {
        Vec3 r = right();
        Vec3 u = up();
        Vec3 n = normal();
        Matrix3d m = new Matrix3d();
        // In JOML, mCR names column C, row R, so each of the three lines below fills one row
        // across the columns.
        m.m00 = r.x; m.m10 = u.x; m.m20 = n.x;
        m.m01 = r.y; m.m11 = u.y; m.m21 = n.y;
        m.m02 = r.z; m.m12 = u.z; m.m22 = n.z;
        return m;
    }

    /**
     * The linear map that carries things relative to THIS portal into the other portal's frame,
     * turned half a turn about the portal's up axis (right and normal are negated).
     */
    public Matrix3d rotationTo(PortalGeometry exit) {
        Matrix3d flip = new Matrix3d().scaling(-1, 1, -1);
        // The transpose is the inverse only because right, up and normal are orthonormal.
        Matrix3d inv = basis().transpose(new Matrix3d());
        // Applied right to left: world to entry-local, half turn, then exit-local to world.
        return exit.basis().mul(flip, new Matrix3d()).mul(inv);
    }

    /** {@link #rotationTo(PortalGeometry)} as a quaternion. */
    public Quaterniond rotationQuatTo(PortalGeometry exit) {
        return rotationTo(exit).getNormalizedRotation(new Quaterniond());
    }

    public static Vec3 apply(Matrix3d m, Vec3 v) {
        Vector3d out = m.transform(new Vector3d(v.x, v.y, v.z));
        return new Vec3(out.x, out.y, out.z);
    }

    /** Map a point relative to THIS portal's plane onto the other portal. */
    public Vec3 transformPoint(PortalGeometry exit, Vec3 p) {
        // The normal component flips sign, so a point d in front of the entry lands d behind the
        // exit plane, and the reverse.
        Vec3 local = p.subtract(planeCenter());
        return exit.planeCenter().add(apply(rotationTo(exit), local));
    }

    /** Signed distance of a point from the portal surface (positive = on the normal side). */
    public double distanceToPlane(Vec3 p) {
        return p.subtract(planeCenter()).dot(normal());
    }

    /** True if a point sampled on the surface lies within the {@code width} x {@code height} frame. */
    public boolean isWithinRect(Vec3 p, double marginW, double marginH) {
        Vec3 local = p.subtract(planeCenter());
        double x = local.dot(right());
        double y = local.dot(up());
        // The normal component is ignored. Margins shrink the accepted area, so width 2 with
        // marginW 0.25 allows |x| ≤ 0.75.
        return Math.abs(x) <= width / 2.0 - marginW && Math.abs(y) <= height / 2.0 - marginH;
    }

    /** True if both portals have the same width and height. */
    public boolean sameShapeAs(PortalGeometry other) {
        return width == other.width && height == other.height;
    }
}
