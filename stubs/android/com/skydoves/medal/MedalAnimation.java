/*
 * Stand-in for the Medal animation library, which no registry reachable here serves: the Builder
 * takes the settings HomeAdapter gives and builds an animation that turns a view about its axes.
 */
package com.skydoves.medal;

import android.view.animation.RotateAnimation;

public class MedalAnimation extends RotateAnimation {

    private MedalAnimation(Builder builder) {
        super(0, builder.degreeZ * builder.turn * builder.direction, RELATIVE_TO_SELF, 0.5f, RELATIVE_TO_SELF, 0.5f);
        setDuration(builder.speed);
        setRepeatCount(builder.loop);
    }

    public static class Builder {
        private int direction = 1;
        private int degreeX;
        private int degreeZ;
        private int speed;
        private int turn = 1;
        private int loop;

        public Builder setDirection(int direction) {
            this.direction = direction;
            return this;
        }

        public Builder setDegreeX(int degreeX) {
            this.degreeX = degreeX;
            return this;
        }

        public Builder setDegreeZ(int degreeZ) {
            this.degreeZ = degreeZ;
            return this;
        }

        public Builder setSpeed(int speed) {
            this.speed = speed;
            return this;
        }

        public Builder setTurn(int turn) {
            this.turn = turn;
            return this;
        }

        public Builder setLoop(int loop) {
            this.loop = loop;
            return this;
        }

        public MedalAnimation build() {
            return new MedalAnimation(this);
        }
    }
}
