// Stand-in for the Vault plug-in and an economy plug-in behind it: balances kept in memory, by player name.
package standin;

import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.Plugin;

public class VaultEconomy implements Economy, Plugin {
	private final Map<String, Double> balances = new HashMap<String, Double>();

	@Override
	public String getName() {
		return "Vault";
	}

	@Override
	public double getBalance(String playerName) {
		return balances.getOrDefault(playerName.toLowerCase(), 0.0);
	}

	@Override
	public void withdrawPlayer(String playerName, double amount) {
		// Too large an amount is ignored silently; Vault's withdrawPlayer returns an
		// EconomyResponse.
		if (getBalance(playerName) >= amount) balances.put(playerName.toLowerCase(), getBalance(playerName) - amount);
	}

	@Override
	public void depositPlayer(String playerName, double amount) {
		balances.put(playerName.toLowerCase(), getBalance(playerName) + amount);
	}
}
