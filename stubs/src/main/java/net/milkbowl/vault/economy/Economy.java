// Stand-in for Vault's Economy service: the money that an economy plug-in keeps for each player, by name.
package net.milkbowl.vault.economy;

public interface Economy {
	double getBalance(String playerName);

	/**
	 * Returns nothing here, unlike Vault, whose withdraw and deposit return an EconomyResponse.
	 */
	void withdrawPlayer(String playerName, double amount);

	void depositPlayer(String playerName, double amount);
}
