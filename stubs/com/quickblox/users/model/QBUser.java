// Stand-in for the QuickBlox SDK's QBUser.
package com.quickblox.users.model;

public class QBUser {

    private Integer id;
    private String password;
    private String email;

    public QBUser(int id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Unlike the SDK's QBUser, this one lacks getEmail.
     */
    public void setEmail(String email) {
        this.email = email;
    }
}
