package com.norsavo.phoenixcrates.lib.common.utils.utility;

/**
 * Angle and rotation helpers.
 *
 * <p><b>Convention.</b> Yaws here use the Minecraft convention: degrees, {@code 0 == +Z} (south)
 * and {@code 90 == -X} (west), matching {@code atan2(-dx, dz)}. {@link #wrap} normalises an angle
 * into {@code [-180, 180)}; using a non-wrapped yaw against a wrapped target makes an interpolator
 * rotate the long way round.
 *
 * <p><b>Two "yaw"s.</b> The body yaw and the head yaw are tracked independently; the head yaw
 * returned by {@link #headTurn} is relative to the body.
 */
public final class Angles {

   private Angles() {
   }

   /* -- Wrapping and deltas ------------------------------------------------------------- */

   /**
    * Wraps an angle into {@code [-180, 180)}.
    */
   public static float wrap(float degrees) {
      // Java's % keeps the sign of the dividend, so the value is in (-360, 360) and one correction
      // is enough. For example, 190 becomes -170, -190 becomes 170, and 540 becomes 180 and then
      // -180. NaN passes through unchanged.
      float wrapped = degrees % 360.0f;
      // 180 maps to -180, which keeps the range half-open.
      if (wrapped >= 180.0f) {
         wrapped -= 360.0f;
      } else if (wrapped < -180.0f) {
         wrapped += 360.0f;
      }
      return wrapped;
   }

   /**
    * Smallest signed rotation from {@code from} to {@code to}, always within {@code [-180, 180)}.
    */
   public static float difference(float from, float to) {
      return wrap(to - from);
   }

   /**
    * Steps {@code current} toward {@code target} by at most {@code maxStep} degrees, never
    * overshooting and always rotating the short way.
    */
   public static float approach(float current, float target, float maxStep) {
      float delta = wrap(target - current);
      // A negative maxStep counts as zero, so current comes back wrapped but not moved.
      float step = Math.max(0.0f, maxStep);
      // Within reach the result is the target itself, so repeated calls settle exactly instead of
      // oscillating. For example, current 170, target -170 and step 5 give a delta of 20 and a
      // result of 175.
      if (Math.abs(delta) <= step) {
         return wrap(target);
      }
      return wrap(current + Math.signum(delta) * step);
   }

   /* -- Yaw and pitch from movement ----------------------------------------------------- */

   /**
    * Yaw (degrees) of horizontal movement. Zero movement yields {@code 0} — callers that
    * need "keep facing" should gate on {@code dx * dx + dz * dz} before using the result.
    */
   public static float yaw(double dx, double dz) {
      // For example, dz 1 gives 0, dx 1 gives -90 and dx -1 gives 90. For pure -Z movement atan2
      // can return exactly 180 or -180, so this raw value is not wrapped.
      return (float) Math.toDegrees(Math.atan2(-dx, dz));
   }

   /**
    * Yaw of a horizontal displacement, wrapped into {@code [-180, 180)}.
    */
   public static float movementYaw(double dx, double dz) {
      return wrap(yaw(dx, dz));
   }

   /**
    * Pitch (degrees, negative == looking up) of a displacement.
    */
   public static float pitch(double dx, double dy, double dz) {
      // Rising displacement gives negative pitch: dy 1 over a horizontal distance of 1 gives -45.
      // Zero displacement gives 0.
      return (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
   }

   /**
    * Clamps a pitch to the legal vanilla range {@code [-90, 90]}.
    */
   public static float clampPitch(float pitch) {
      return Math.max(-90.0f, Math.min(90.0f, pitch));
   }

   /* -- Body / head turning ------------------------------------------------------------- */

   /**
    * Result of one frame of a body-facing solve: the body yaw, the head yaw relative to the body
    * and the head pitch (all in degrees).
    */
   public static final class HeadTurn {
      private final float bodyYaw;
      private final float headYaw;
      private final float headPitch;

      public HeadTurn(float bodyYaw, float headYaw, float headPitch) {
         this.bodyYaw = bodyYaw;
         this.headYaw = headYaw;
         this.headPitch = headPitch;
      }

      public float bodyYaw() {
         return bodyYaw;
      }

      public float headYaw() {
         return headYaw;
      }

      public float headPitch() {
         return headPitch;
      }
   }

   /**
    * Resolves one frame of NPC facing.
    *
    * <p>Rules: the head tracks {@code lookYaw} up to {@code yawLimit} degrees either side of the
    * body; while {@code moving} the body turns toward the movement heading at {@code maxStep}
    * deg/tick, and whenever the head runs out of room the body turns toward the look direction
    * by the excess. Otherwise the body yaw is held.
    *
    * <p>The returned {@code headYaw} is always within {@code [-yawLimit, yawLimit]}.
    *
    * @param previousBody     body yaw this frame starts from (wrapped); {@link Float#NaN} to
    *                         snap to {@code lookYaw}
    * @param lookYaw          yaw the head should ideally point at (degrees)
    * @param lookPitch        pitch to encode (degrees)
    * @param dx               X displacement this frame
    * @param dz               Z displacement this frame
    * @param moving           whether the entity is travelling this frame
    * @param maxStep          max degrees/tick the body may turn
    * @param yawLimit         max degrees the head may rotate off the body
    * @param pitchLimit       max degrees of pitch to encode
    */
   public static HeadTurn headTurn(
         float previousBody,
         float lookYaw,
         float lookPitch,
         double dx,
         double dz,
         boolean moving,
         float maxStep,
         float yawLimit,
         float pitchLimit
   ) {
      // A non-NaN previousBody is used as given and is not wrapped here.
      float body = Float.isNaN(previousBody) ? wrap(lookYaw) : previousBody;

      if (moving) {
         // When not moving, the body turns only in the limit step below.
         body = approach(body, movementYaw(dx, dz), maxStep);
      }

      float relative = difference(body, lookYaw);
      // A negative yawLimit counts as zero, so the head always lines up with the body and the body
      // turns fully onto lookYaw.
      float limit = Math.max(0.0f, yawLimit);
      if (Math.abs(relative) > limit) {
         // The head pinned against its limit: turn the body to bring the look direction back
         // inside the allowed range, never more than the excess needs.
         float excess = relative - Math.signum(relative) * limit;
         // The step is at least |excess|, so the whole excess is turned this frame and the head
         // ends exactly on its limit. For example, body 0, look 100 and limit 60 give an excess of
         // 40, so the body becomes 40 and the head 60.
         body = approach(body, wrap(body + excess), Math.max(maxStep, Math.abs(excess)));
         relative = difference(body, lookYaw);
      }

      // Clamp so the encoded angles always land in [-limit, limit], whatever the input looked like.
      relative = Math.max(-limit, Math.min(limit, relative));
      // A negative pitchLimit acts by its magnitude, so -30 clamps to [-30, 30].
      float pitchBound = Math.abs(pitchLimit);
      float pitch = Math.max(-pitchBound, Math.min(pitchBound, lookPitch));

      return new HeadTurn(body, relative, pitch);
   }
}
