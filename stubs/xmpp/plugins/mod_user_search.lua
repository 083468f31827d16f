-- Stand-in for the user search of the app's Openfire server: Debian's prosody with the project's
-- config and modules (stubs/xmpp). The module of Component "search.<domain>": answers jabber:iq:search
-- with the form the app fills ("search" text, "Username" boolean) and one row per account registered
-- on <domain> whose username matches ("*" matches any text), with the columns "jid" and "Username".
local st = require "util.stanza";
local dataforms = require "util.dataforms";
local usermanager = require "core.usermanager";

local xmlns_search = "jabber:iq:search";
local users_host = module.host:match("^[^.]+%.(.+)$");

local search_form = dataforms.new {
	title = "User search";
	instructions = "Enter a username, * for any text.";
	{ name = "FORM_TYPE", type = "hidden", value = xmlns_search };
	{ name = "search", type = "text-single", label = "Search", required = true };
	{ name = "Username", type = "boolean", label = "Username", value = true };
};

local function matcher(text)
	local pattern = text:lower():gsub("[%^%$%(%)%%%.%[%]%+%-%?]", "%%%0"):gsub("%*", ".*");
	return function (username) return username:lower():match("^" .. pattern .. "$") ~= nil; end;
end

module:hook("iq/host/jabber:iq:search:query", function (event)
	local origin, stanza = event.origin, event.stanza;
	if stanza.attr.type == "get" then
		origin.send(st.reply(stanza):query(xmlns_search):add_child(search_form:form()));
		return true;
	end
	local form = stanza.tags[1]:get_child("x", "jabber:x:data");
	if not form then
		origin.send(st.error_reply(stanza, "modify", "bad-request", "Send the search form"));
		return true;
	end
	local data = search_form:data(form);
	local names = {};
	if data.Username and data.search then
		local matches = matcher(data.search);
		for username in usermanager.users(users_host) do
			if matches(username) then names[#names + 1] = username; end
		end
		table.sort(names);
	end
	local reply = st.reply(stanza):query(xmlns_search):tag("x", { xmlns = "jabber:x:data", type = "result" })
		:tag("reported")
			:tag("field", { var = "jid", label = "JID", type = "jid-single" }):up()
			:tag("field", { var = "Username", label = "Username", type = "text-single" }):up()
		:up();
	for _, username in ipairs(names) do
		reply:tag("item")
			:tag("field", { var = "jid" }):text_tag("value", username .. "@" .. users_host):up()
			:tag("field", { var = "Username" }):text_tag("value", username):up()
		:up();
	end
	origin.send(reply);
	return true;
end);
