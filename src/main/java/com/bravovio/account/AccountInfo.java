package com.bravovio.account;

import java.util.ArrayList;
import java.util.List;

/** An account that sibling apps of this device share: the apps that hold it and their access tokens. */
public class AccountInfo {
    public String id;
    public String nickname;
    public String imageUrl;
    /** The sibling apps' access tokens of this account, any of which the server may trade for one of this app. */
    public List<String> tokens = new ArrayList<>();
    /** The names of the sibling apps signed in with this account. */
    public List<String> appNames = new ArrayList<>();
}
