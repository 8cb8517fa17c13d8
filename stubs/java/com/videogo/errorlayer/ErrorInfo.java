// Stand-in for the unserved EZVIZ open SDK (com.videogo): the error a player reports on its handler.
package com.videogo.errorlayer;

public class ErrorInfo {
    public String description;

    public ErrorInfo(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
