/*
 * The company directory of the server stand-in: companies with their departments, members and
 * licensed services, and the users with their passwords and numbers. It is read from a JSON data
 * file named by the system property "qihua.server.data" (default: stubs/native/server-data.json).
 */
package com.ixvivik.qihua.nativestub;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class Directory {

    public static final String DATA_PROPERTY = "qihua.server.data";
    public static final String DEFAULT_DATA = "stubs/native/server-data.json";

    public String fileServer = "";
    /** Host of the detail pages (notices, news, ...) that CreateWebUrl builds the addresses on. */
    public String webServer = "";
    public List<Company> companies = new ArrayList<Company>();
    public List<User> users = new ArrayList<User>();
    /** The newest client release the server offers (CheckVersion). */
    public Version version = new Version();
    /** The folder of the data file, where files that it names by path lie. */
    public transient File home;

    public static class Company {
        public int id;
        public String name = "";
        public String display = "";
        public List<Integer> services = new ArrayList<Integer>();
        public List<Dept> departments = new ArrayList<Dept>();
        public List<Member> members = new ArrayList<Member>();
        /** Wake protection the company's administrator sets (GetServerWakeMode): 0 none, 1 always, 2 optional. */
        public int wakeMode;
        /** Service keys that the vendor's CMS reports as switched on for the company (CmsServer). */
        public List<Integer> cmsSwitches = new ArrayList<Integer>();
        /** The office applications' settings and the company file cabinet (OfficeServer). */
        public Office office = new Office();
        /** News channels the company has set up. */
        public List<NewsBar> newsBars = new ArrayList<NewsBar>();
        /** The ally showcase (盟友风采) that GetUserShow fetches. */
        public List<Ally> allies = new ArrayList<Ally>();
        /** The company's meeting types (会议类型), offered when a meeting notice is written. */
        public List<MeetingType> meetingTypes = new ArrayList<MeetingType>();
        /** The banners of the news carousel: a subject, a picture on the file server, the page a tap opens. */
        public List<Banner> banners = new ArrayList<Banner>();
    }

    public static class Banner {
        public String subject = "";
        public String picture = "";
        public String page = "";
    }

    public static class Version {
        /** The release number, as BuildConfig.VERSION numbers the client (e.g. "3056"). */
        public String number = "";
        /** 1 when the update may not be declined. */
        public int mustUpdate;
        public String url = "";
        public String description = "";
    }

    /** A company's office settings: request types, their managers, the driving restriction, the file cabinet. */
    public static class Office {
        public List<FlowType> flowTypes = new ArrayList<FlowType>();
        /** Per flow type ("1" vehicle, "2" seal): the page explaining its rules. */
        public java.util.Map<String, String> instructions = new java.util.HashMap<String, String>();
        /** Per flow type: the users who handle approved requests, the first one in charge. */
        public java.util.Map<String, List<Integer>> managers = new java.util.HashMap<String, List<Integer>>();
        /** Plate endings that may not drive today ("" for none). */
        public String carLimit = "";
        public List<Folder> folders = new ArrayList<Folder>();
        public List<CabinetFile> files = new ArrayList<CabinetFile>();
    }

    public static class FlowType {
        public int flowtype;
        public int subtype;
        public String name = "";
    }

    public static class Folder {
        public int id;
        public int parent;
        public String name = "";
    }

    public static class CabinetFile {
        public int id;
        /** The folder it lies in; 0 for the cabinet's top level. */
        public int folder;
        public String name = "";
        public String path = "";
        public String sender = "";
        public String time = "";
        /** What the file server serves for it; without it, the file at its path beside the data file. */
        public String content;
    }

    public static class NewsBar {
        public int id;
        public String name = "";
    }

    public static class Ally {
        public String username = "";
        public String compname = "";
        public String duty = "";
        public String industryname = "";
        public String pictrue = "";
        public String url = "";
    }

    public static class MeetingType {
        public int id;
        public String name = "";
    }

    public static class Dept {
        public int id;
        public int parent;
        public String name = "";
        public int sort;
        public int istop;
        public String topTime = "";
    }

    public static class Member {
        public int user;
        public int dept;
        public String position = "";
        public int sort;
        public int istop;
        public String topTime = "";
    }

    public static class User {
        public int id;
        public String account = "";
        public String password = "";
        public String name = "";
        public String mobile = "";
        public String phone1 = "";
        public String phone2 = "";
        public String phone3 = "";
        public String phoneExt = "";
        public String email = "";
        public String icon = "";
        public int gender;
        public String surname = "";
        public String initSpell = "";
        public String fullSpell = "";
        public String firstspell = "";
        public int userstate;
        public int seeFlag = 1;
        /** Number fields hidden from colleagues, as PhoneVisible numbers them: 0 mobile, 2 phone, 3 qihua number, 4 work mobile. */
        public List<Integer> hidden = new ArrayList<Integer>();
        /** Services this user may create items of (AuthServiceCreate); null means every licensed one. */
        public List<Integer> createServices;
        /** Whether the user approves the company's news (GetApproveAuth). */
        public boolean approveNews;
        /** Devices that logged into the account before this server's session (GetLoginDevice). */
        public List<Device> devices = new ArrayList<Device>();
    }

    /** A device as GetLoginDevice lists it; type 1 PC (with its Windows and client version), 2 phone. */
    public static class Device {
        public String id = "";
        public int type = 2;
        public String brand = "";
        public String model = "";
        public String clientVersion = "";
        public String pcVersion = "";
        public String winInfo = "";
        public String loginTime = "";
    }

    public static Directory load() {
        String path = System.getProperty(DATA_PROPERTY, DEFAULT_DATA);
        try {
            Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8");
            try {
                Directory directory = new Gson().fromJson(reader, Directory.class);
                directory.home = new File(path).getAbsoluteFile().getParentFile();
                return directory;
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("server data file " + path + " can't be read", e);
        }
    }

    /** A user by login name: the account or the mobile number. */
    public User findLogin(String login) {
        for (User user : users) {
            if (user.account.equals(login) || user.mobile.equals(login)) {
                return user;
            }
        }
        return null;
    }

    public User user(int id) {
        for (User user : users) {
            if (user.id == id) {
                return user;
            }
        }
        return null;
    }

    public Company company(int id) {
        for (Company company : companies) {
            if (company.id == id) {
                return company;
            }
        }
        return null;
    }

    public List<Company> companiesOf(User user) {
        List<Company> result = new ArrayList<Company>();
        for (Company company : companies) {
            for (Member member : company.members) {
                if (member.user == user.id) {
                    result.add(company);
                    break;
                }
            }
        }
        return result;
    }

    public Dept dept(Company company, int id) {
        for (Dept dept : company.departments) {
            if (dept.id == id) {
                return dept;
            }
        }
        return null;
    }
}
