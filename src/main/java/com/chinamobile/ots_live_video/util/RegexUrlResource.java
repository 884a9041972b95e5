/*
 * Supplies link-extraction regex rules keyed by page domain, each stored as one
 * "module$$domain$$pattern" string. The rule list is built once, on the first getInstanse call. It
 * comes from a UTF-8 file with one rule per line when the path exists, or from the built-in list
 * otherwise. getRegex then picks a pattern for a page URL by checking whether the URL contains a
 * rule's domain field. The instance and the list are static, so later getInstanse calls ignore
 * their path and reuse the first list.
 */
package com.chinamobile.ots_live_video.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class RegexUrlResource {
    private static RegexUrlResource singletonInstance;
    private static List<String> regexRules;

    /**
     * Only the first call reads path; every later call returns the same instance whatever path it
     * passes.
     */
    public static RegexUrlResource getInstanse(String path) {
        if (singletonInstance == null) {
            singletonInstance = new RegexUrlResource();
            regexRules = new ArrayList<>();
            File ruleFile = new File(path);
            // A path that exists but is a directory or cannot be read yields an empty or partial
            // list, not the defaults.
            if (ruleFile.exists()) {
                regexRules = readFile(path);
            } else {
                loadDefaultRules();
            }
        }
        return singletonInstance;
    }

    /**
     * Requires regexRules to be assigned first, as getInstanse does. The second field is matched
     * with contains against the URL, and neither field may contain "$$", because getRegex splits
     * on it. Order matters: getRegex stops at the second matching rule.
     */
    private static void loadDefaultRules() {
        // 直播列表页规则：模块名$$域名$$抓取规则
        regexRules.add("livevideo" + "$$" + "m.douyu.com" + "$$" + "a href=#/[0-9]+#><div class=#room-show#");
        // Placed after the shorter domain it extends. A URL containing this fragment matches both
        // rules, and getRegex prefers this one because its domain is longer.
        regexRules.add("livevideo" + "$$" + "m.douyu.com/list" + "$$" + "a href=#/[0-9]+# class=#live#");
        regexRules.add("livevideo" + "$$" + "m.douyu.com/roomlists" + "$$" + "a href=#/[0-9]+# class=#live#");
        regexRules.add("livevideo" + "$$" + "m.huya.com" + "$$" + "a href=#http://m.huya.com/[0-9a-zA-Z]+# data-uid");
        regexRules.add("livevideo" + "$$" + "wap.yy.com" + "$$" + "# data-url=#/[^@s]+/[^@s]*/[^@s]+#");
        regexRules.add("livevideo" + "$$" + "tv.cctv.com/live" + "$$" + "href=#http://tv.cctv.com/live/[^@s]+/#");
        regexRules.add("livevideo" + "$$" + "chushou.tv" + "$$" + "vedioroom[^@s] href=[^@s]/room/[^@s]+#");
        regexRules.add("livevideo" + "$$" + "www.huajiao.com" + "$$" + "a href=#/l/[0-9]+# class=#card-item-in");
        regexRules.add("livevideo" + "$$" + "m.panda.tv" + "$$" + "a href=#/[0-9]+#>[^/S]+cover#");
        regexRules.add("livevideo" + "$$" + "www.inke.cn" + "$$" + "a href=#./live.html[^@s]+#");
        regexRules.add("livevideo" + "$$" + "www.iqiyi.com" + "$$" + "a href=#http://www.iqiyi.com/[^@s]+.html# title=#(.*?)# target=#qiyiblank# rseat=#702221_all#>(.*?)</a></p>");
        regexRules.add("livevideo" + "$$" + "m.zhanqi.tv" + "$$" + "data-roomid=#[0-9]+# data-code=#[0-9]+#");
        regexRules.add("livevideo" + "$$" + "m.quanmin.tv" + "$$" + "class=#w-video# href=#/[0-9a-zA-Z]+#");
        regexRules.add("livevideo" + "$$" + "m.v.6.cn" + "$$" + "a href=#/[0-9]+# class=#livelist");
        regexRules.add("livevideo" + "$$" + "x.pps.tv" + "$$" + "style=#display: none;# href=#/room/[0-9]+#");
        regexRules.add("livevideo" + "$$" + "m.longzhu.com" + "$$" + "<a href=#//[^@s]+# data-label=#H5-list-enter");
        regexRules.add("livevideo" + "$$" + "live.bilibili.com" + "$$" + "href=#/[0-9]+#[^/s]*<");


        //增加几个浏览页面

        regexRules.add("browse$$3g.163.com$$a target=#[^@s]+# href=#http://[^@s]+#");

        regexRules.add("browse$$info.3g.qq.com$$<a href=#http://[^@s]+# class=#a-lk#>");

        regexRules.add("browse$$www.yidianzixun.com$$data-index=#[0-9]+# href=#/[^@s]+# class=#doc doc-news bottom");
        regexRules.add("browse$$m.sohu.com$$<a href=#/[^@s]+#>[@s]*<span class=#[^@s]+#");
        regexRules.add("browse$$i.ifeng.com$$p><a href=#http://[^@s]+#");

        regexRules.add("browse$$news.sina.cn$$<a href=#http://[^@s]+# data-docid=#[^@s]+#");

        regexRules.add("video$$m.v.qq.com$$li class=#item#><a href=#//[^@s]+.html#");
        regexRules.add("video$$m.iqiyi.com$$href=#http://[^@s]+.html# class=#piclist-link");
        regexRules.add("video$$tv.youku.com$$a class=#p-link# href=#//m.youku.com/[^@s]+.html#");
        regexRules.add("video$$m.tv.sohu.com$$a href=#/[^@s]+#><div class=#main_title#");
        regexRules.add("video$$m.baofeng.com$$a href=#[^@s]+.html# class=#all-film#");
        regexRules.add("video$$tv.tudou.com$$h3><a href=#http://[^@s]+# [^@@s]*tui-page");
        regexRules.add("video$$m.mgtv.com$$class=#ub-link# href=#[^@s]+# data-index=#[0-9]+");
        regexRules.add("video$$m.le.com$$class=#a_temp [^@s]*# href=#/[^@s]+.html#");
        regexRules.add("video$$v.ifeng.com$$class=#i-link# href=#http://[^@s]+#");

        //增加几个下载页面
        regexRules.add("download$$www.wandoujia.com$$<a href=#http://[^@s]+# title");
        regexRules.add("download$$m.app.haosou.com$$class=#dl-btn js-downloadBtn# href=#http://[^@s]+#");
        regexRules.add("download$$a.vmall.com$$href=#javascript:wi[^@s]+# class=#app-btn-down");
        regexRules.add("download$$m.mumayi.com$$downurl=#http://[^@s]+#");
        regexRules.add("download$$m.anzhi.com$$<a class=#az_down_btn#[^@@s]*href=#downl[^@s]+#");


    }

    /**
     * 根据页面的url在规则列表中查找对应的规则，
     * 有两条规则匹配时取域名较长的那条
     */
    public String getRegex(String xmlRegularPath, String url) {
        String regexMatchPerfectString;
        String lastMatchPerfectString = "";
        String currentMatchString = "";
        for (String xmlDomainWith : regexRules) {

            // split takes a regex, so "$$" is escaped; an unescaped $ would act as an end anchor.
            if (url.contains(xmlDomainWith.split("\\$\\$")[1]) && lastMatchPerfectString.equals("")) {
                lastMatchPerfectString = xmlDomainWith;
            } else if (url.contains(xmlDomainWith.split("\\$\\$")[1]) && !lastMatchPerfectString.equals("")) {
                currentMatchString = xmlDomainWith;
                break;
            }
        }
        // With only one match, its pattern (third field) is returned directly.
        if (currentMatchString.equals(""))
            regexMatchPerfectString = lastMatchPerfectString.split("\\$\\$")[2];
        else
            regexMatchPerfectString = lastMatchPerfectString.split("\\$\\$")[1].length() > currentMatchString.split("\\$\\$")[1].length() ? lastMatchPerfectString.split("\\$\\$")[2] : currentMatchString.split("\\$\\$")[2];
        return regexMatchPerfectString;
    }

    /**
     * 如果有文件在使用，则去文件中读
     */
    public static List<String> readFile(String fileName) {
        // Each line read becomes one rule, blank lines included. readLine already removes line
        // endings, so splitting on "\n" yields the line itself.
        List<String> ruleList = new ArrayList<String>();
        try {
            File file = new File(fileName);
            if (file.isFile() && file.exists()) {
                InputStreamReader read = new InputStreamReader(new FileInputStream(file), "UTF-8");
                BufferedReader br = new BufferedReader(read);
                String lineTxt = "";
                while ((lineTxt = br.readLine()) != null) {

                    for (String rule : lineTxt.split("\n"))
                        ruleList.add(rule);
                }
                read.close();
            } else
                System.out.println("找不到指定的文件");
        } catch (Exception e) {
            System.out.println("读取文件内容出错");
            e.printStackTrace();
        }
        return ruleList;
    }


}
