/*
 * Returns the success message only when username and password both equal "123"; getRole answers
 * "user" for any name.
 */
package app.login;

public class LoginChecker {
    public String checkLogin(String username, String password) {
        if ("123".equals(username) && "123".equals(password)) {
            return "Login successful.";
        } else {
            return "Login failed.";
        }
    }

    public String getRole(String username) {
        return "user";
    }
}
