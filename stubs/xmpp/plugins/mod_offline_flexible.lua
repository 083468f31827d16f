-- Stand-in for the offline message retrieval of the app's Openfire server: Debian's prosody with the
-- project's config and modules (stubs/xmpp). XEP-0013 over the store of mod_offline: the disco node
-- http://jabber.org/protocol/offline (count, headers), fetch, purge, and items to view or remove.
-- Smack 3.x sends purge and remove as type "get", so both types are taken. A session that asked for
-- the node before its initial presence is not sent the stored messages at that presence.
local st = require "util.stanza";
local dataforms = require "util.dataforms";
local datetime = require "util.datetime";

local xmlns_offline = "http://jabber.org/protocol/offline";
local offline_messages = module:open_store("offline", "archive");

local count_form = dataforms.new {
	{ name = "FORM_TYPE", type = "hidden", value = xmlns_offline };
	{ name = "number_of_messages", type = "text-single" };
};

module:add_feature(xmlns_offline);

module:hook("account-disco-info", function (event) -- Smack asks its own account, not the host
	local origin = event.origin;
	if event.reply.attr.from == origin.username .. "@" .. origin.host then
		event.reply:tag("feature", { var = xmlns_offline }):up();
	end
end);

local function stored(username)
	return offline_messages:find(username) or function () end;
end

local function send_stored(origin, wanted)
	for key, message, when in stored(origin.username) do
		if not wanted or wanted[key] then
			message:tag("delay", { xmlns = "urn:xmpp:delay", from = origin.host, stamp = datetime.datetime(when) }):up()
				:tag("offline", { xmlns = xmlns_offline }):tag("item", { node = key }):up():up();
			origin.send(message);
		end
	end
end

module:hook("account-disco-info-node", function (event)
	if event.node ~= xmlns_offline or event.stanza.attr.to then return; end
	local origin = event.origin;
	local count = 0;
	for _ in stored(origin.username) do count = count + 1; end
	origin.offline_asked = true;
	event.exists = true;
	event.reply:tag("identity", { category = "automation", type = "message-list" }):up()
		:tag("feature", { var = xmlns_offline }):up()
		:add_child(count_form:form({ number_of_messages = count }, "result"));
end);

module:hook("account-disco-items-node", function (event)
	if event.node ~= xmlns_offline or event.stanza.attr.to then return; end
	local origin = event.origin;
	origin.offline_asked = true;
	event.exists = true;
	for key, message in stored(origin.username) do
		event.reply:tag("item", { jid = origin.username .. "@" .. origin.host, node = key, name = message.attr.from }):up();
	end
end);

module:hook("iq/self/" .. xmlns_offline .. ":offline", function (event)
	local origin, stanza = event.origin, event.stanza;
	local query = stanza.tags[1];
	origin.offline_asked = true;
	if query:get_child("fetch") then send_stored(origin); end
	local view = {};
	for item in query:childtags("item") do
		if item.attr.action == "view" then
			view[item.attr.node] = true;
		elseif item.attr.action == "remove" then
			offline_messages:delete(origin.username, { key = item.attr.node });
		end
	end
	if next(view) then send_stored(origin, view); end
	if query:get_child("purge") then offline_messages:delete(origin.username); end
	origin.send(st.reply(stanza));
	return true;
end);

module:hook("message/offline/broadcast", function (event)
	if event.origin.offline_asked then return true; end
end, 1);
