package com.veldavo.pits;

import code.husky.mysql.MySQL;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin registers itself as its own listener in onEnable, so checkIfExists receives join
 * events only after a successful startup.
 */
public class PITS extends JavaPlugin implements Listener {

	//Reference to the plugin, passed to the MySQL helper
	public PITS plugin;
	
	//Prepare our generic Config variable
	public FileConfiguration config;
	
	//Prepare our config file
	File configFile = new File(this.getDataFolder(), "config.yml");
	
	//Prepare our generic Connection variable
	Connection c = null;
	
	/**
	 * @see org.bukkit.plugin.java.JavaPlugin#onEnable()
	 */
	@Override
	public void onEnable() {
		// The database settings are read from config.yml under sql.host, sql.port, sql.data,
		// sql.user and sql.pass. The same keys are read again wherever a connection is needed, so
		// a change to these keys affects every caller.
		try {
			//Load or create the configuration file: config.yml
			saveDefaultConfig();
			
			//Load the MySQL information
			MySQL mysql = new MySQL(plugin, getConfig().getString("sql.host"), getConfig().getString("sql.port"), getConfig().getString("sql.data"), getConfig().getString("sql.user"), getConfig().getString("sql.pass"));
	        
			//Use this connection for our MySQL queries
			Connection c = null;
			
			//Open the connection to our MySQL database
			c = mysql.openConnection();
	        
			//Register our event listeners
	        getServer().getPluginManager().registerEvents(this, this);
	        
	        //Check for the creation of our database
	        getLogger().info("Checking for PITS database...");
	        
	        //Create the tables if they do not exist yet
	        if(createTables()) {
	        	//Write to verify the plugin started
	        	getLogger().info("PITS has successfully started!");
	        } else {
	        	//Disable the plugin without its tables
	        	setEnabled(false);
	        }
	        
	        //Close the MySQL database connection to prevent leaks
	        //We will be reopening this every time we need to query the DB
	        c.close();
	        
		} catch (SQLException e) {
			//There was a SQL error.
			
			//Provide error
			getLogger().severe("There was an error connecting to your database.  Check the connection and try again.");
			// The driver's own message is logged after the general one so the actual cause shows
			// in the console.
			getLogger().severe(e.getMessage());
			
			//Disable the plugin so there is no accidental support question spam
			setEnabled(false);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true only when all three CREATE statements run. Because each uses IF NOT EXISTS,
	 * running this on every startup leaves existing tables and their rows untouched.
	 */
	private boolean createTables() {
		//Use this connection for our MySQL queries
		Connection c = null;
		try {
			//Load the MySQL information
			MySQL mysql = new MySQL(plugin, getConfig().getString("sql.host"), getConfig().getString("sql.port"), getConfig().getString("sql.data"), getConfig().getString("sql.user"), getConfig().getString("sql.pass"));
			
			//Open the connection to our MySQL database
			c = mysql.openConnection();
			c.createStatement();
			
			 //Create our PLAYERS table
			 PreparedStatement pt = c.prepareStatement("CREATE TABLE IF NOT EXISTS `pits_players` (" +
						 												" `id` int(10) NOT NULL AUTO_INCREMENT," +
						 												" `player` varchar(30) NOT NULL," + 
						 												" `creation` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP," + 
						 												" PRIMARY KEY (`id`)," + 
						 												" UNIQUE KEY `player` (`player`)" + 
						 											") ENGINE=InnoDB  DEFAULT CHARSET=latin1 AUTO_INCREMENT=1");
			 pt.execute();
			 
			 //Create our NOTES table
			 PreparedStatement pn = c.prepareStatement("CREATE TABLE IF NOT EXISTS `pits_notes` (" +
					 												" `id` int(12) NOT NULL AUTO_INCREMENT," +
					 												" `pid` int(12) NOT NULL," + 
					 												" `sid` int(4) NOT NULL," +
					 												" `note` text NOT NULL," +
					 												" `created` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP," +
					 												" PRIMARY KEY (`id`)" + 
					 											") ENGINE=InnoDB DEFAULT CHARSET=latin1 AUTO_INCREMENT=1");
			 pn.execute();
			 
			 //Create our STAFF table
			 PreparedStatement ps = c.prepareStatement("CREATE TABLE IF NOT EXISTS `pits_staff` (" +
					 												" `id` int(4) NOT NULL AUTO_INCREMENT," +
					 												" `username` varchar(30) NOT NULL," + 
					 												" `password` varchar(30) NOT NULL," +
					 												" `level` set('jrmod','mod','smod','admin','master') NOT NULL," +
					 												" PRIMARY KEY (`id`)" + 
					 											") ENGINE=InnoDB DEFAULT CHARSET=latin1 AUTO_INCREMENT=1");
			 ps.execute();
			 
			 // Reaching this line means the players, notes and staff tables all exist.
			 return true;
			 
		} catch (SQLException e) {
			//There was a SQL error; log it
			getLogger().severe(e.getMessage());
			return false;
		} finally {
			//Close the connection, and with it the statements
			close(c);
		}
	}

	/**
	 * @see org.bukkit.plugin.java.JavaPlugin#onDisable()
	 */
	@Override
	public void onDisable() {
 
	}
	 
	/**
	 * Runs on every join, including repeat logins, and the stored value is the name returned by
	 * getName.
	 */
	@EventHandler
	/**
	 * This function is called every time a player joins the server.
	 * 
	 * The function is intended to check for the first time that a player has logged into the server.
	 * If said player is detected, the plugin will create a table entry in PITS to track their notes
	 */
	public boolean checkIfExists(PlayerJoinEvent pje) {
		//Assign our player name to playerName
		String playerName = pje.getPlayer().getName();
		
	    // Each join opens its own connection, and nothing is shared between joins.
	    Connection connection = null;
	    try {
			//Should the current login be posted to the console?
			if(getConfig().getBoolean("debug") == true) {
				// Logged only when the debug key is true. A missing key reads as false.
				getLogger().info("Login detected for " + playerName);
			}
			
			//Load the MySQL information
			MySQL mysql = new MySQL(plugin, getConfig().getString("sql.host"), getConfig().getString("sql.port"), getConfig().getString("sql.data"), getConfig().getString("sql.user"), getConfig().getString("sql.pass"));
	        
			//Open the connection to our MySQL database
			connection = mysql.openConnection();
			// The player column has a unique key, so inserting a name that is already stored fails
			// with an SQLException, and that is how a returning player is told apart from a first
			// login.
			PreparedStatement s = connection.prepareStatement("INSERT INTO pits_players (player) " +
				               "VALUES (?)");
			// The name is bound as a parameter rather than joined into the SQL text, so quotes in
			// a name cannot change the statement.
			s.setString(1, playerName);
			
			//If the player is not found, the query will execute
			s.executeUpdate();
			
			//Tell the admin we just logged the player
			getLogger().info("First login detected for " + playerName + ".  New record created.");
		} catch (SQLException e) {
			//The player already exists in the database if we get an error
			if(getConfig().getBoolean("debug") == true) {
				// Every SQLException lands here, not just the duplicate-name case, so any failed
				// insert is reported as an existing record, and only when debug is on.
				getLogger().warning("Record already exists for " + playerName + ".  Skipping.");
			}
		} catch (NullPointerException e){
			//Missing connection data; nothing is recorded
		} finally {
			//Close the connection, also when the insert failed
			close(connection);
		}
	    
	    //The result is always false
	    return false;
	} //End checkIfExists
	
	//Close a connection if one was opened
	private void close(Connection connection) {
		try {
			if(connection != null) connection.close();
		} catch (SQLException e) {
			//It is closed or lost either way
		}
	}
	
	
	
} //End PITS class
