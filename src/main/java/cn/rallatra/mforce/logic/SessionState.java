/*
 * Holds a token and an active flag that are set and read independently; neither setter checks or
 * changes the other value.
 */
package cn.rallatra.mforce.logic;

final class SessionState {

    private boolean active;

    private String token;

    public final String getToken() {
        return token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final boolean isActive() {
        return active;
    }

}
