// Stand-in for an entry of the app-recommendation feed (a cross-promoted app with its download
// link and deep link). The feed is not part of the program, so no entry is ever made.
package com.brinedor.recommendapp;

public class RecommendAppInfo {

    public String adUrl;
    public String schemeUrl;
}
