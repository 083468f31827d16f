-- Stand-in for the resource conflict of the app's Openfire server: a login with a resource that is
-- already online closes the older session with <stream:error><conflict/></stream:error>, as Openfire
-- does, without the <text> that prosody adds (Smack 3.x takes the error's last child for its
-- condition, so the text would hide the conflict from the app).
module:hook("resource-bind", function (event)
	local session = event.session;
	local close = session.close;
	session.close = function (self, reason, ...)
		if type(reason) == "table" and reason.condition == "conflict" then
			reason = "conflict";
		end
		return close(self, reason, ...);
	end;
end);
