/*
 * Stand-in for Google app indexing's Action (not to be had here). See README: stubs/.
 */
package com.google.android.gms.appindexing;

public class Action {
    final String type;
    final Thing object;
    final String actionStatus;

    Action(String type, Thing object, String actionStatus) {
        this.type = type;
        this.object = object;
        this.actionStatus = actionStatus;
    }

    @Override
    public String toString() {
        return type + " " + object.name + " " + object.url + " " + actionStatus;
    }

    public static class Builder {
        private final String type;
        private Thing object;
        private String actionStatus;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(Thing object) {
            this.object = object;
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            this.actionStatus = actionStatus;
            return this;
        }

        /**
         * No check that an object was set; the library's builder refuses to build without one.
         */
        public Action build() {
            return new Action(type, object, actionStatus);
        }
    }
}
