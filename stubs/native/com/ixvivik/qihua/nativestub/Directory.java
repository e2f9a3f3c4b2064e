/*
 * The company directory of the server stand-in: companies with their departments, members and
 * licensed services, and the users with their passwords and numbers. It is read from a JSON data
 * file named by the system property "qihua.server.data" (default: stubs/native/server-data.json).
 */
package com.ixvivik.qihua.nativestub;

import com.google.gson.Gson;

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
    public List<Company> companies = new ArrayList<Company>();
    public List<User> users = new ArrayList<User>();

    public static class Company {
        public int id;
        public String name = "";
        public String display = "";
        public List<Integer> services = new ArrayList<Integer>();
        public List<Dept> departments = new ArrayList<Dept>();
        public List<Member> members = new ArrayList<Member>();
        /** The company's meeting types (会议类型), offered when a meeting notice is written. */
        public List<MeetingType> meetingTypes = new ArrayList<MeetingType>();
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
    }

    public static Directory load() {
        String path = System.getProperty(DATA_PROPERTY, DEFAULT_DATA);
        try {
            Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8");
            try {
                return new Gson().fromJson(reader, Directory.class);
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
