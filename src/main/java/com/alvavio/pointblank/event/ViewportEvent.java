/*
 * Events whose values listeners may change while the view is set up. ComputeFov holds a field of
 * view and a flag for whether the FOV setting applies. ComputeCameraAngles holds yaw, pitch and
 * roll. Every field is mutable, so the last setter called decides what the getters return.
 */
package com.alvavio.pointblank.event;

public class ViewportEvent extends CustomEvent {
    public static class ComputeFov extends ViewportEvent {
        /**
         * With no constructor, fov starts at 0.0 and useFovSetting at false until a setter runs.
         */
        private double fov;
        private boolean useFovSetting;

        public void setFOV(double fov) {
            this.fov = fov;
        }

        public double getFOV() {
            return fov;
        }

        public void setUseFovSetting(boolean useFovSetting) {
            this.useFovSetting = useFovSetting;
        }

        public boolean useFovSetting() {
            return useFovSetting;
        }
    }

    public static class ComputeCameraAngles extends ViewportEvent {
        private float yaw;
        private float pitch;
        private float roll;

        /**
         * Starts from the angles passed in; any angle no listener sets keeps that starting value.
         */
        public ComputeCameraAngles(float yaw, float pitch, float roll) {
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
        }

        public float getYaw() {
            return yaw;
        }

        public void setYaw(float yaw) {
            this.yaw = yaw;
        }

        public float getPitch() {
            return pitch;
        }

        public void setPitch(float pitch) {
            this.pitch = pitch;
        }

        public float getRoll() {
            return roll;
        }

        public void setRoll(float roll) {
            this.roll = roll;
        }
    }
}
