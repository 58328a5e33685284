//Replacement of the outside MySQL helper: opens a real connection through MySQL Connector/J
package code.husky.mysql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.bukkit.plugin.java.JavaPlugin;

public class MySQL {

	//Where the database is found, from the constructor
	private final String url, user, password;

	//The plugin may be null: it is not needed to connect
	public MySQL(JavaPlugin plugin, String host, String port, String database, String user, String password) {
		this.url = "jdbc:mysql://" + host + ":" + port + "/" + database;
		this.user = user;
		this.password = password;
	}

	//Open a new connection; the driver's SQLException is handed on
	public Connection openConnection() throws SQLException {
		return DriverManager.getConnection(url, user, password);
	}
}
