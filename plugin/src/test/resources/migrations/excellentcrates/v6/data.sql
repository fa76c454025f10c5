CREATE TABLE excellentcrates_users (uuid TEXT, name TEXT, keys TEXT, keysOnHold TEXT, crateData TEXT);
CREATE TABLE excellentcrates_reward_limits (crateId TEXT, rewardId TEXT, holder TEXT, amount TEXT, resetDate TEXT);
INSERT INTO excellentcrates_users VALUES ('0b2c4d6e-0000-4000-8000-000000000001', 'Alex', '{"vote":3}', '{}', '{"vote":{"openings":5}}');
INSERT INTO excellentcrates_reward_limits VALUES ('vote', 'diamond', 'global', '2', '0');
